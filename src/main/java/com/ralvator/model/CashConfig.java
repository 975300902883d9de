/*
 * Holds a flat set of numeric settings and one text value in boxed fields, each read and written
 * through a getter and setter that does no checking or conversion. The Parcelable side writes only
 * id and the twelve advert values, as one int and twelve doubles in a fixed order, so a reader of
 * the parcel must take them back in that same order. Every field starts as null, and each parcel
 * write unboxes its field, so those thirteen fields must be set before writeToParcel runs.
 */
package com.ralvator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程配置数据
 */
public class CashConfig implements Parcelable {
	/**id*/
	private Integer id;
	/**欢乐赏转换比例(欢乐赏数量)*/
	private Integer cash_rate;
    /**多少元可提现*/
    private Double cash_value;
    /**提现最少欢乐赏数*/
    private Double cash_min;
	/**欢乐币转换比例(欢乐币数量)*/
	private Integer score_rate;
	/**每天多少欢乐币*/
	private Integer score_value;
	/**当欢乐币大于此数值才可提现*/
	private Integer score_min;
	/**抽奖中奖比例*/
	private Integer advertisement_rate;
	/** 广告内容 */
	private String advertisement_content;
	/** 广告保留时长 */
	private Integer advertisement_time;
	/**广告1*/
	private Double advert1;
	/**广告2*/
	private Double advert2;
	/**广告3*/
	private Double advert3;
	/**广告4*/
	private Double advert4;
	/**广告5*/
	private Double advert5;
	/**广告6*/
	private Double advert6;
	/**电子券赠送欢乐赏*/
	private Double entity_score;
	/**积分换取欢乐币*/
	private Integer red_score;
	/**兑换码兑换欢乐赏*/
	private Double number_rate;
	/**广告1*/
	private Double wap_advert1;
	/**广告2*/
	private Double wap_advert2;
	/**广告3*/
	private Double wap_advert3;
	/**广告4*/
	private Double wap_advert4;
	/**广告5*/
	private Double wap_advert5;
	/**广告6*/
	private Double wap_advert6;
    /**app推送广告*/
    private Double push;

    /**
     * The wap_advert getters and setters pass the boxed Double through unchanged, so a getter
     * returns null until its setter has run, and a caller that unboxes the result must handle
     * that.
     */
    public Double getWap_advert1() {
        return wap_advert1;
    }

    public void setWap_advert1(Double wap_advert1) {
        this.wap_advert1 = wap_advert1;
    }

    public Double getWap_advert2() {
        return wap_advert2;
    }

    public void setWap_advert2(Double wap_advert2) {
        this.wap_advert2 = wap_advert2;
    }

    public Double getWap_advert3() {
        return wap_advert3;
    }

    public void setWap_advert3(Double wap_advert3) {
        this.wap_advert3 = wap_advert3;
    }

    public Double getWap_advert4() {
        return wap_advert4;
    }

    public void setWap_advert4(Double wap_advert4) {
        this.wap_advert4 = wap_advert4;
    }

    public Double getWap_advert5() {
        return wap_advert5;
    }

    public void setWap_advert5(Double wap_advert5) {
        this.wap_advert5 = wap_advert5;
    }

    public Double getWap_advert6() {
        return wap_advert6;
    }

    public void setWap_advert6(Double wap_advert6) {
        this.wap_advert6 = wap_advert6;
    }

    /**
     * push is stored and returned here, but writeToParcel does not write it, so it does not
     * survive a parcel round trip.
     */
    public Double getPush() {
        return push;
    }

    public void setPush(Double push) {
        this.push = push;
    }

    /**
     * advert1 to advert6 are written to the parcel right after id and ahead of the wap values; a
     * null in any of them stops writeToParcel with a NullPointerException at that field.
     */
    public Double getAdvert1() {
		return advert1;
	}
	public void setAdvert1(Double advert1) {
		this.advert1 = advert1;
	}
	public Double getAdvert2() {
		return advert2;
	}
	public void setAdvert2(Double advert2) {
		this.advert2 = advert2;
	}
	public Double getAdvert3() {
		return advert3;
	}
	public void setAdvert3(Double advert3) {
		this.advert3 = advert3;
	}
	public Double getAdvert4() {
		return advert4;
	}
	public void setAdvert4(Double advert4) {
		this.advert4 = advert4;
	}
	public Double getAdvert5() {
		return advert5;
	}
	public void setAdvert5(Double advert5) {
		this.advert5 = advert5;
	}
	public Double getAdvert6() {
		return advert6;
	}
	public void setAdvert6(Double advert6) {
		this.advert6 = advert6;
	}

	/**
	 * entity_score, red_score and number_rate live only in this object; none of them goes into the
	 * parcel.
	 */
	public Double getEntity_score() {
		return entity_score;
	}
	public void setEntity_score(Double entity_score) {
		this.entity_score = entity_score;
	}
	public Integer getRed_score() {
		return red_score;
	}
	public void setRed_score(Integer red_score) {
		this.red_score = red_score;
	}
	public Double getNumber_rate() {
		return number_rate;
	}
	public void setNumber_rate(Double number_rate) {
		this.number_rate = number_rate;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCash_rate() {
		return cash_rate;
	}
	public void setCash_rate(Integer cash_rate) {
		this.cash_rate = cash_rate;
	}
	public Double getCash_value() {
		return cash_value;
	}
	public void setCash_value(Double cash_value) {
		this.cash_value = cash_value;
	}

    public Double getCash_min() {
        return cash_min;
    }

    public void setCash_min(Double cash_min) {
        this.cash_min = cash_min;
    }

    public Integer getScore_rate() {
		return score_rate;
	}
	public void setScore_rate(Integer score_rate) {
		this.score_rate = score_rate;
	}
	public Integer getScore_value() {
		return score_value;
	}
	public void setScore_value(Integer score_value) {
		this.score_value = score_value;
	}
	public Integer getScore_min() {
		return score_min;
	}
	public void setScore_min(Integer score_min) {
		this.score_min = score_min;
	}
	public Integer getAdvertisement_rate() {
		return advertisement_rate;
	}
	public void setAdvertisement_rate(Integer advertisement_rate) {
		this.advertisement_rate = advertisement_rate;
	}
	public String getAdvertisement_content() {
		return advertisement_content;
	}
	public void setAdvertisement_content(String advertisement_content) {
		this.advertisement_content = advertisement_content;
	}
	public Integer getAdvertisement_time() {
		return advertisement_time;
	}
	public void setAdvertisement_time(Integer advertisement_time) {
		this.advertisement_time = advertisement_time;
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors or other special objects.
		return 0;
	}
	/**
	 * Ignores the flags in arg1; a reader must take id, then advert1 to advert6, then wap_advert1
	 * to wap_advert6, because any change in order shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// writeInt takes a primitive, so a null id throws during unboxing before anything is
		// written.
		arg0.writeInt(this.id);
		arg0.writeDouble(this.advert1);
		arg0.writeDouble(this.advert2);
		arg0.writeDouble(this.advert3);
		arg0.writeDouble(this.advert4);
		arg0.writeDouble(this.advert5);
		arg0.writeDouble(this.advert6);
        // Writing ends after wap_advert6, so cash_rate, the score fields, the advertisement fields
        // and the rest are absent from the parcel.
        arg0.writeDouble(this.wap_advert1);
        arg0.writeDouble(this.wap_advert2);
        arg0.writeDouble(this.wap_advert3);
        arg0.writeDouble(this.wap_advert4);
        arg0.writeDouble(this.wap_advert5);
        arg0.writeDouble(this.wap_advert6);

	}
}
