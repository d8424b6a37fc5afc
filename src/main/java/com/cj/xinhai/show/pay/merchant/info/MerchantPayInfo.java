/*
 * Holds eighteen optional string values on top of MerchantObject and gives the class value
 * semantics over them. Each value has its own plain getter and setter with no checks, so any field
 * may be null. hashCode and equals walk the same eighteen fields in the same order and treat null
 * as a value of its own. As a result, two instances holding the same strings are interchangeable
 * as map keys or set members. State inherited from MerchantObject plays no part in either method.
 */
package com.cj.xinhai.show.pay.merchant.info;

import com.payeco.android.plugin.http.objects.MerchantObject;

public class MerchantPayInfo extends MerchantObject{

	/**
	 * Every field starts null and stays null until its setter runs; nothing here requires fields
	 * to be set in any order or before hashing.
	 */
	private String merchantValue1;
	private String merchantValue2;
	private String merchantValue3;
	private String merchantValue4;
	private String merchantValue5;
	private String merchantValue6;
	private String merchantValue7;
	private String merchantValue8;
	private String merchantValue9;
	private String merchantValue10;
	private String merchantValue11;
	private String merchantValue12;
	private String merchantValue13;
	private String merchantValue14;
	private String merchantValue15;
	private String merchantValue16;
	private String merchantValue17;
	private String merchantValue18;
	
	/**
	 * All accessors below follow one pattern: the getter returns the stored reference and the
	 * setter overwrites it, null included. Changing a field of an instance already used as a
	 * HashMap key or HashSet member changes its hash, and the collection may then fail to find it.
	 */
	public String getMerchantValue1() {
		return merchantValue1;
	}
	public void setMerchantValue1(String merchantValue1) {
		this.merchantValue1 = merchantValue1;
	}
	public String getMerchantValue2() {
		return merchantValue2;
	}
	public void setMerchantValue2(String merchantValue2) {
		this.merchantValue2 = merchantValue2;
	}
	public String getMerchantValue3() {
		return merchantValue3;
	}
	public void setMerchantValue3(String merchantValue3) {
		this.merchantValue3 = merchantValue3;
	}
	public String getMerchantValue4() {
		return merchantValue4;
	}
	public void setMerchantValue4(String merchantValue4) {
		this.merchantValue4 = merchantValue4;
	}
	public String getMerchantValue5() {
		return merchantValue5;
	}
	public void setMerchantValue5(String merchantValue5) {
		this.merchantValue5 = merchantValue5;
	}
	public String getMerchantValue6() {
		return merchantValue6;
	}
	public void setMerchantValue6(String merchantValue6) {
		this.merchantValue6 = merchantValue6;
	}
	public String getMerchantValue7() {
		return merchantValue7;
	}
	public void setMerchantValue7(String merchantValue7) {
		this.merchantValue7 = merchantValue7;
	}
	public String getMerchantValue8() {
		return merchantValue8;
	}
	public void setMerchantValue8(String merchantValue8) {
		this.merchantValue8 = merchantValue8;
	}
	public String getMerchantValue9() {
		return merchantValue9;
	}
	public void setMerchantValue9(String merchantValue9) {
		this.merchantValue9 = merchantValue9;
	}
	public String getMerchantValue10() {
		return merchantValue10;
	}
	public void setMerchantValue10(String merchantValue10) {
		this.merchantValue10 = merchantValue10;
	}
	public String getMerchantValue11() {
		return merchantValue11;
	}
	public void setMerchantValue11(String merchantValue11) {
		this.merchantValue11 = merchantValue11;
	}
	public String getMerchantValue12() {
		return merchantValue12;
	}
	public void setMerchantValue12(String merchantValue12) {
		this.merchantValue12 = merchantValue12;
	}
	public String getMerchantValue13() {
		return merchantValue13;
	}
	public void setMerchantValue13(String merchantValue13) {
		this.merchantValue13 = merchantValue13;
	}
	public String getMerchantValue14() {
		return merchantValue14;
	}
	public void setMerchantValue14(String merchantValue14) {
		this.merchantValue14 = merchantValue14;
	}
	public String getMerchantValue15() {
		return merchantValue15;
	}
	public void setMerchantValue15(String merchantValue15) {
		this.merchantValue15 = merchantValue15;
	}
	public String getMerchantValue16() {
		return merchantValue16;
	}
	public void setMerchantValue16(String merchantValue16) {
		this.merchantValue16 = merchantValue16;
	}
	public String getMerchantValue17() {
		return merchantValue17;
	}
	public void setMerchantValue17(String merchantValue17) {
		this.merchantValue17 = merchantValue17;
	}
	public String getMerchantValue18() {
		return merchantValue18;
	}
	public void setMerchantValue18(String merchantValue18) {
		this.merchantValue18 = merchantValue18;
	}
	/**
	 * Folds the fields into one int with the multiply-by-31-and-add scheme, in the fixed order 1,
	 * 12, 4, 3, 7, 10, 5, 6, 14, 16, 9, 15, 8, 17, 18, 13, 11, 2; a null field adds 0 but still
	 * counts as a step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked example: with merchantValue1 = "a" (String hash 97), the first step gives 31 * 1
		// + 97 = 128; each later step multiplies by 31 again, so the int soon wraps around, which
		// is harmless for hashing.
		result = prime
				* result
				+ ((merchantValue1 == null) ? 0 : merchantValue1
						.hashCode());
		// Because every step multiplies the running total, order matters: swapping the values of
		// merchantValue12 and merchantValue4 usually changes the result even though the same
		// strings are present.
		result = prime
				* result
				+ ((merchantValue12 == null) ? 0 : merchantValue12
						.hashCode());
		result = prime
				* result
				+ ((merchantValue4 == null) ? 0 : merchantValue4
						.hashCode());
		result = prime
				* result
				+ ((merchantValue3 == null) ? 0 : merchantValue3
						.hashCode());
		result = prime
				* result
				+ ((merchantValue7 == null) ? 0 : merchantValue7
						.hashCode());
		result = prime
				* result
				+ ((merchantValue10 == null) ? 0 : merchantValue10
						.hashCode());
		result = prime
				* result
				+ ((merchantValue5 == null) ? 0 : merchantValue5
						.hashCode());
		result = prime
				* result
				+ ((merchantValue6 == null) ? 0 : merchantValue6
						.hashCode());
		result = prime
				* result
				+ ((merchantValue14 == null) ? 0 : merchantValue14
						.hashCode());
		result = prime
				* result
				+ ((merchantValue16 == null) ? 0 : merchantValue16
						.hashCode());
		result = prime
				* result
				+ ((merchantValue9 == null) ? 0 : merchantValue9
						.hashCode());
		result = prime
				* result
				+ ((merchantValue15 == null) ? 0 : merchantValue15
						.hashCode());
		result = prime
				* result
				+ ((merchantValue8 == null) ? 0 : merchantValue8
						.hashCode());
		result = prime
				* result
				+ ((merchantValue17 == null) ? 0 : merchantValue17
						.hashCode());
		result = prime
				* result
				+ ((merchantValue18 == null) ? 0 : merchantValue18
						.hashCode());
		result = prime
				* result
				+ ((merchantValue13 == null) ? 0 : merchantValue13
						.hashCode());
		result = prime
				* result
				+ ((merchantValue11 == null) ? 0 : merchantValue11
						.hashCode());
		result = prime
				* result
				+ ((merchantValue2 == null) ? 0 : merchantValue2
						.hashCode());
		// The result depends only on these eighteen fields, matching what equals compares; a field
		// added to one method must be added to the other so that equal objects keep equal hashes.
		return result;
	}
	/**
	 * Compares the same eighteen fields as hashCode and returns false at the first one that
	 * differs.
	 */
	@Override
	public boolean equals(Object obj) {
		// The same reference is equal without looking at any field.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match rather than instanceof, so a PayExtraInfo is never equal
		// to a plain MerchantPayInfo and the comparison stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		MerchantPayInfo other = (MerchantPayInfo) obj;
		// Each block is a null-safe comparison: two nulls are equal, null against a string is
		// unequal, and otherwise String.equals decides, so "" and null differ.
		if (merchantValue1 == null) {
			if (other.merchantValue1 != null)
				return false;
		} else if (!merchantValue1.equals(other.merchantValue1))
			return false;
		if (merchantValue12 == null) {
			if (other.merchantValue12 != null)
				return false;
		} else if (!merchantValue12.equals(other.merchantValue12))
			return false;
		if (merchantValue4 == null) {
			if (other.merchantValue4 != null)
				return false;
		} else if (!merchantValue4.equals(other.merchantValue4))
			return false;
		if (merchantValue3 == null) {
			if (other.merchantValue3 != null)
				return false;
		} else if (!merchantValue3.equals(other.merchantValue3))
			return false;
		if (merchantValue7 == null) {
			if (other.merchantValue7 != null)
				return false;
		} else if (!merchantValue7.equals(other.merchantValue7))
			return false;
		if (merchantValue10 == null) {
			if (other.merchantValue10 != null)
				return false;
		} else if (!merchantValue10.equals(other.merchantValue10))
			return false;
		if (merchantValue5 == null) {
			if (other.merchantValue5 != null)
				return false;
		} else if (!merchantValue5.equals(other.merchantValue5))
			return false;
		if (merchantValue6 == null) {
			if (other.merchantValue6 != null)
				return false;
		} else if (!merchantValue6.equals(other.merchantValue6))
			return false;
		if (merchantValue14 == null) {
			if (other.merchantValue14 != null)
				return false;
		} else if (!merchantValue14.equals(other.merchantValue14))
			return false;
		if (merchantValue16 == null) {
			if (other.merchantValue16 != null)
				return false;
		} else if (!merchantValue16.equals(other.merchantValue16))
			return false;
		if (merchantValue9 == null) {
			if (other.merchantValue9 != null)
				return false;
		} else if (!merchantValue9.equals(other.merchantValue9))
			return false;
		if (merchantValue15 == null) {
			if (other.merchantValue15 != null)
				return false;
		} else if (!merchantValue15.equals(other.merchantValue15))
			return false;
		if (merchantValue8 == null) {
			if (other.merchantValue8 != null)
				return false;
		} else if (!merchantValue8.equals(other.merchantValue8))
			return false;
		if (merchantValue17 == null) {
			if (other.merchantValue17 != null)
				return false;
		} else if (!merchantValue17.equals(other.merchantValue17))
			return false;
		if (merchantValue18 == null) {
			if (other.merchantValue18 != null)
				return false;
		} else if (!merchantValue18.equals(other.merchantValue18))
			return false;
		if (merchantValue13 == null) {
			if (other.merchantValue13 != null)
				return false;
		} else if (!merchantValue13.equals(other.merchantValue13))
			return false;
		if (merchantValue11 == null) {
			if (other.merchantValue11 != null)
				return false;
		} else if (!merchantValue11.equals(other.merchantValue11))
			return false;
		if (merchantValue2 == null) {
			if (other.merchantValue2 != null)
				return false;
		} else if (!merchantValue2.equals(other.merchantValue2))
			return false;
		// Reached only when all eighteen pairs matched.
		return true;
	}
	
}
