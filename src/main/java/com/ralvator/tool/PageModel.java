/*
 * Holds one page of query results with the paging numbers around it. Page counts are ceiling
 * divisions of totals by pageSize, so setTotals and setPageSize must run before the page-count and
 * navigation getters; a null Integer there throws on unboxing. The previous and next getters clamp
 * pageNo to the first and last page.
 */
package com.ralvator.tool;

import java.util.List;

public class PageModel<T> {
    private List<T> list;
    private Integer totals;
    private Integer pageSize;
    private Integer pageNo;
    private Integer startIndex;
    private Integer endIndex;
    private Integer pageSum;
    private String webPage;
    private String examineStatus;
    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    public String getExamineStatus() {
        return examineStatus;
    }

    public void setExamineStatus(String examineStatus) {
        this.examineStatus = examineStatus;
    }

    public Integer getStartIndex() {
        return startIndex;
    }


    public Integer getEndIndex() {
        return endIndex;
    }


    public Integer getPageSum() {
        return pageSum;
    }

    /**
     * Works from its arguments, not the fields. 25 items at 10 per page gives 25/10+1 = 3, and 20
     * items gives 2. A pageSize of 0 throws ArithmeticException.
     */
    public void setPageSum(Integer totals, Integer pageSize) {
        if(totals%pageSize==0){
            this.pageSum = totals / pageSize;
        }
        else{
            this.pageSum = totals / pageSize+1;
        }
    }

    public void setStartIndex() {
        this.startIndex = 1;
    }

    /**
     * Computes the same value as setPageSum, so endIndex holds the number of the last page.
     */
    public void setEndIndex(Integer totals, Integer pageSize) {

        if(totals%pageSize==0){
            this.endIndex = totals / pageSize;
        }
        else{
            this.endIndex =  totals / pageSize + 1;
        }
    }

    //求最大页数

    public int getTotalPages() {
        return  totals % pageSize == 0 ? totals / pageSize : totals / pageSize + 1;
    }


    //首页
    public int getTopPageNo() {
        return 1;
    }

    //上一页

    public int getPreviousPageNo() {
        return pageNo > 1 ? (pageNo - 1) : 1;
    }

    //下一页

    public int getNextPageNo() {
        // With no items the last page is 0, so this returns 0 instead of 1.
        return pageNo >= getBottomPageNo() ? getBottomPageNo() : (pageNo + 1);
    }

    //尾页

    public int getBottomPageNo() {
        return  getTotalPages();
    }
    public List<T> getList() {
        return list;
    }


    public void setList(List<T> list) {
        this.list = list;
    }


    public Integer getTotals() {
        return totals;
    }

    public void setTotals(Integer totals) {
        this.totals = totals;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

}
