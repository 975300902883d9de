/*
 * Holds one question record: its ids, text, type, up to five option strings, an added-time string,
 * a flag, a single answer, a result string, one integer per option letter A to E and twenty-six
 * fields for combinations of those letters, plus a deleted marker. All of it is reached through
 * plain getters and setters, and three constructors preset id, question_id and optionally stype.
 * The parcel write sends most fields in a fixed order and unboxes every Integer it writes, so each
 * of those must be non-null first.
 */
package com.ralvator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Problem implements Parcelable {

	/** id */
	private Integer id;

	/** 问卷ID */
	private Integer question_id;

	/** 问题 */
	private String name;

	/** 类型 */
	private Integer stype;

	/** 答案1 */
	private String option1;

	/** 答案2 */
	private String option2;

	/** 答案3 */
	private String option3;

	/** 答案4 */
	private String option4;

	/** 答案5 */
	private String option5;

	/** 添加时间 */
	private String addTime;

	/** 结果显示 */
	private Integer flag;


	/** 单选结果 */
	private Integer answer;

	/** 答案1选择数 */
	private Integer answerA;

	/** 答案2选择数 */
	private Integer answerB;

	/** 答案3选择数 */
	private Integer answerC;

	/** 答案4选择数 */
	private Integer answerD;
	
	/** 答案5选择数 */
	private Integer answerE;

	/** 多选结果 */
	private String result;
	
	
	/**
	 * One field for each subset of two or more of the letters A to E, letters in alphabetical
	 * order: ten pairs, ten triples, five of four letters and one of all five, 26 in total, and
	 * writeToParcel writes them in this declaration order.
	 */
	private Integer answerAB;
	private Integer answerAC;
	private Integer answerAD;
	private Integer answerAE;
	private Integer answerBC;
	private Integer answerBD;
	private Integer answerBE;
	private Integer answerCD;
	private Integer answerCE;
	private Integer answerDE;
	private Integer answerABC;
	private Integer answerABD;
	private Integer answerABE;
	private Integer answerACD;
	private Integer answerACE;
	private Integer answerADE;
	private Integer answerBCD;
	private Integer answerBCE;
	private Integer answerBDE;
	private Integer answerCDE;
	private Integer answerABCD;
	private Integer answerABCE;
	private Integer answerABDE;
	private Integer answerACDE;
	private Integer answerBCDE;
	private Integer answerABCDE;
	
	
	/** 删除标志 */
    private Integer deleted;
	
	/**
	 * Leaves every field null, so an object built this way cannot be parceled until id,
	 * question_id, stype, flag, answer and all the answer fields are set.
	 */
	public Problem () {}
	
	/**
	 * Sets only the two ids; for example, new Problem(5, 7) written to a parcel gets through id 5,
	 * question_id 7 and a null name, then throws when it unboxes stype, which is still null.
	 */
	public Problem (Integer id, Integer question_id) {
		this.id = id;
		this.question_id = question_id;
	}
	/**
	 * Adds stype to the two ids, so writeToParcel gets past stype and the option strings, but it
	 * still throws at flag unless setFlag has been called.
	 */
	public Problem (Integer id, Integer question_id, Integer stype) {
		this.id = id;
		this.question_id = question_id;
		this.stype = stype;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * answer reads null until set; in the parcel it comes right after flag.
	 */
	public Integer getAnswer() {
		return answer;
	}

	public void setAnswer(Integer answer) {
		this.answer = answer;
	}

	/**
	 * The combination getters and setters pass the boxed Integer through unchanged, with no check
	 * that it agrees with answerA to answerE or any other field.
	 */
	public Integer getAnswerAB() {
			return answerAB;
	}
	
	public void setAnswerAB(Integer answerAB) {
		this.answerAB = answerAB;
	}
	
	public Integer getAnswerAC() {
		return answerAC;
	}
	
	public void setAnswerAC(Integer answerAC) {
			this.answerAC = answerAC;
	}


	public Integer getAnswerAD() {
		return answerAD;
	}
	
	public void setAnswerAD(Integer answerAD) {
		this.answerAD = answerAD;
	}
	
	public Integer getAnswerAE() {
		return answerAE;
	}
	
	public void setAnswerAE(Integer answerAE) {
		this.answerAE = answerAE;
	}
	
	public Integer getAnswerBC() {
		return answerBC;
	}

	public void setAnswerBC(Integer answerBC) {
		this.answerBC = answerBC;
	}
	
	public Integer getAnswerBD() {
		return answerBD;
	}
	
	public void setAnswerBD(Integer answerBD) {
		this.answerBD = answerBD;
	}
	
	public Integer getAnswerBE() {
		return answerBE;
	}
	
	public void setAnswerBE(Integer answerBE) {
		this.answerBE = answerBE;
	}
	
	public Integer getAnswerCD() {
		return answerCD;
	}
	
	public void setAnswerCD(Integer answerCD) {
		this.answerCD = answerCD;
	}
	public Integer getAnswerCE() {
		return answerCE;
	}
	
	public void setAnswerCE(Integer answerCE) {
		this.answerCE = answerCE;
	}

	public Integer getAnswerDE() {
		return answerDE;
	}
	
	public void setAnswerDE(Integer answerDE) {
		this.answerDE = answerDE;
	}
	
	
	
	
	/**
	 * The triple fields follow the pairs both here and in the parcel, taking positions 18 to 27 of
	 * the 33 trailing ints.
	 */
	public Integer getAnswerABC() {
		return answerABC;
	}
	
		public void setAnswerABC(Integer answerABC) {
			this.answerABC = answerABC;
		}
		public Integer getAnswerABD() {
			return answerABD;
		}
		
		public void setAnswerABD(Integer answerABD) {
			this.answerABD = answerABD;
		}
		public Integer getAnswerABE() {
			return answerABE;
		}
		
		public void setAnswerABE(Integer answerABE) {
			this.answerABE = answerABE;
		}
		public Integer getAnswerACD() {
			return answerACD;
		}
		
		public void setAnswerACD(Integer answerACD) {
			this.answerACD = answerACD;
		}
		public Integer getAnswerACE() {
			return answerACE;
		}
		
		public void setAnswerACE(Integer answerACE) {
			this.answerACE = answerACE;
		}
		public Integer getAnswerADE() {
			return answerADE;
		}
		
		public void setAnswerADE(Integer answerADE) {
			this.answerADE = answerADE;
		}
		public Integer getAnswerBCD() {
			return answerBCD;
		}
		
		public void setAnswerBCD(Integer answerBCD) {
			this.answerBCD = answerBCD;
		}
		public Integer getAnswerBCE() {
			return answerBCE;
		}
		
		public void setAnswerBCE(Integer answerBCE) {
			this.answerBCE = answerBCE;
		}
		public Integer getAnswerBDE() {
			return answerBDE;
		}
		
		public void setAnswerBDE(Integer answerBDE) {
			this.answerBDE = answerBDE;
		}
		public Integer getAnswerCDE() {
			return answerCDE;
		}
		
		public void setAnswerCDE(Integer answerCDE) {
			this.answerCDE = answerCDE;
		}
		
		
		
		
		/**
		 * The four-letter fields and answerABCDE are the last six ints in the parcel, positions 28
		 * to 33 of the trailing block.
		 */
		public Integer getAnswerABCD() {
			return answerABCD;
		}
		
		public void setAnswerABCD(Integer answerABCD) {
			this.answerABCD = answerABCD;
		}
		
		public Integer getAnswerABCE() {
			return answerABCE;
		}
		
		public void setAnswerABCE(Integer answerABCE) {
			this.answerABCE = answerABCE;
		}
		public Integer getAnswerABDE() {
			return answerABDE;
		}
		
		public void setAnswerABDE(Integer answerABDE) {
			this.answerABDE = answerABDE;
		}
		public Integer getAnswerACDE() {
			return answerACDE;
		}
		
		public void setAnswerACDE(Integer answerACDE) {
			this.answerACDE = answerACDE;
		}
		public Integer getAnswerBCDE() {
			return answerBCDE;
		}
		
		public void setAnswerBCDE(Integer answerBCDE) {
			this.answerBCDE = answerBCDE;
		}
		public Integer getAnswerABCDE() {
			return answerABCDE;
		}
		
		public void setAnswerABCDE(Integer answerABCDE) {
			this.answerABCDE = answerABCDE;
		}
		
		
		
		
	
	/**
	 * answerA to answerE sit between answer and answerAB in the parcel, and any of them left null
	 * makes writeToParcel throw.
	 */
	public Integer getAnswerA() {
		return answerA;
	}

	public void setAnswerA(Integer answerA) {
		this.answerA = answerA;
	}

	public Integer getAnswerB() {
		return answerB;
	}

	public void setAnswerB(Integer answerB) {
		this.answerB = answerB;
	}

	public Integer getAnswerC() {
		return answerC;
	}

	public void setAnswerC(Integer answerC) {
		this.answerC = answerC;
	}

	public Integer getAnswerD() {
		return answerD;
	}

	public void setAnswerD(Integer answerD) {
		this.answerD = answerD;
	}
	
	public Integer getAnswerE() {
		return answerE;
	}

	public void setAnswerE(Integer answerE) {
		this.answerE = answerE;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(Integer question_id) {
		this.question_id = question_id;
	}

	/**
	 * name and the option strings go through writeString, which accepts null, so unlike the
	 * Integer fields they may stay unset before parceling.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStype() {
		return stype;
	}

	public void setStype(Integer stype) {
		this.stype = stype;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	/**
	 * addTime is kept as a String with no parsing or format check, and it is the last string
	 * written before the run of ints.
	 */
	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * flag opens the block of 33 trailing ints in the parcel.
	 */
	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Writes 43 values and ignores the flags in arg1. result and deleted are not written, so they
	 * do not survive a parcel round trip.
	 */
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// A null id throws during unboxing before anything is written, and a null question_id
		// throws before the first string.
		arg0.writeInt(this.id);
		arg0.writeInt(this.question_id);
		// This sequence is the parcel layout. A reader must take two ints, name, an int, option1
		// to option5, addTime, and then 33 ints: flag, answer, answerA to answerE, and the 26
		// combination fields. Any mismatch shifts every later value.
		arg0.writeString(this.name);
		arg0.writeInt(this.stype);
		arg0.writeString(this.option1);
		arg0.writeString(this.option2);
		arg0.writeString(this.option3);
		arg0.writeString(this.option4);
		arg0.writeString(this.option5);
		arg0.writeString(this.addTime);
		arg0.writeInt(this.flag);
		arg0.writeInt(this.answer);
		arg0.writeInt(this.answerA);
		arg0.writeInt(this.answerB);
		arg0.writeInt(this.answerC);
		arg0.writeInt(this.answerD);
		arg0.writeInt(this.answerE);
		
		// Pairs go first, then triples, then the four-letter fields, and the five-letter field
		// goes last.
		arg0.writeInt(this.answerAB);
		arg0.writeInt(this.answerAC);
		arg0.writeInt(this.answerAD);
		arg0.writeInt(this.answerAE);
		arg0.writeInt(this.answerBC);
		arg0.writeInt(this.answerBD);
		arg0.writeInt(this.answerBE);
		arg0.writeInt(this.answerCD);
		arg0.writeInt(this.answerCE);
		arg0.writeInt(this.answerDE);
		arg0.writeInt(this.answerABC);
		arg0.writeInt(this.answerABD);
		arg0.writeInt(this.answerABE);
		arg0.writeInt(this.answerACD);
		arg0.writeInt(this.answerACE);
		arg0.writeInt(this.answerADE);
		arg0.writeInt(this.answerBCD);
		arg0.writeInt(this.answerBCE);
		arg0.writeInt(this.answerBDE);
		arg0.writeInt(this.answerCDE);
		arg0.writeInt(this.answerABCD);
		arg0.writeInt(this.answerABCE);
		arg0.writeInt(this.answerABDE);
		arg0.writeInt(this.answerACDE);
		arg0.writeInt(this.answerBCDE);
		arg0.writeInt(this.answerABCDE);
		
		
	}
}
