/*
 * Links an evaluation to its ticket ID with a primitive review flag that defaults to false.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class EvaluateReview implements Serializable{
	public Evaluate ticketEvaluate;
	public int ticketId;
	public boolean isReviewPass;
}
