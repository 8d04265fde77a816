package com.tds.xdg.architecture;

/**
 * A Callback to subclass when onStart is overridden too (its inherited onStart does nothing).
 */
public abstract class CallbackStub<T> implements Callback<T> {
}
