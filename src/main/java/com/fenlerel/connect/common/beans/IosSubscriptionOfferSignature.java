/*
 * Holds the three values that go with an iOS subscription offer signature: the Base64 signature
 * text, the nonce and the timestamp. The @Description texts document each field. The class only
 * stores the values; it neither creates nor checks them.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

import java.util.Date;

public class IosSubscriptionOfferSignature {
	@Description("Base64-encode the binary signature")
	private String signature; //The Base64 string that represents the binary signature
	@Description("A unique UUID value that your server defines. This value is cached for 24 hours.\nThe string representation of the nonce used in the signature must be in lowercase.")
	private String nonce;
	/**
	 * Kept as a java.util.Date, which holds milliseconds since the epoch. How it is written out
	 * depends on the serializer in use.
	 */
	@Description("A timestamp server generates in UNIX epoch time format, in milliseconds;\nthe timestamp keeps the offer active for 24 hours.")
	private Date date;

	public IosSubscriptionOfferSignature(String signature, String nonce, Date date) {
		super();
		this.signature = signature;
		this.nonce = nonce;
		this.date = date;
	}
	public IosSubscriptionOfferSignature() {
	}
	public Date getDate() {
		return date;
	}
	public String getNonce() {
		return nonce;
	}
	public String getSignature() {
		return signature;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
