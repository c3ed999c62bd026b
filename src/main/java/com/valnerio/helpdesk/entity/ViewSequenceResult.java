/*
 * Wrapper that carries a single ViewSequence as a response payload.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ViewSequenceResult implements Serializable{
    public ViewSequence viewSequence;
}
