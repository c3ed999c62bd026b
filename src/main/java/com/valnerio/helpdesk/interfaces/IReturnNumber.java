/*
 * Callback that hands a single int result to its implementer.
 */
package com.valnerio.helpdesk.interfaces;

public interface IReturnNumber {
    void OnGetNumber(int number);
}
