package com.ralvator.tool;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 选中的地区：省、市（区），城市选择页面之间以 Parcelable 传递
 */
public class City implements Parcelable {

	private String regionId;// 最后选中的地区 id
	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	private String district;

	public City() {
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public int describeContents() {
		// Zero because only strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(regionId);
		dest.writeString(province);
		dest.writeString(provinceCode);
		dest.writeString(city);
		dest.writeString(cityCode);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			City c = new City();
			// Reads in exactly the order writeToParcel wrote, so adding a field means changing
			// both methods.
			c.regionId = in.readString();
			c.province = in.readString();
			c.provinceCode = in.readString();
			c.city = in.readString();
			c.cityCode = in.readString();
			c.district = in.readString();
			return c;
		}

		@Override
		public City[] newArray(int size) {
			// Required by Parcelable for arrays; the slots start null.
			return new City[size];
		}
	};
}
