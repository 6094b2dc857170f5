/*
 * Stand-in for the JS-bridge library's CompletionHandler (not served by any registry): how an
 * asynchronous bridge method answers the page.
 */
package com.dranonia.ai.brige.dsbridge;

public interface CompletionHandler<T> {
    /** Answers the call and ends it. */
    void complete(T retValue);

    /** Answers the call and keeps it open for more answers. */
    void setProgressData(T value);
}
