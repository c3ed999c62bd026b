/*
 * Holds one evaluator's answers as strings and nullable flags, with the signature referenced only
 * by id through the nested wrapper.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Evaluate implements Serializable{

	public static class SignatureID implements Serializable{
		public String id;
	}
	public User evaluator;
	public String score;
	public String loyalty;
	public String recommend;
	public Boolean solved;
	public String suggestion;
	public Boolean isReviewPass;
	public SignatureID signature;
}
