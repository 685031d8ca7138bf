/*
 * Callback contract that delivers either a typed result on success or a failure message.
 */
package vn.cyredex.utils;

public interface ResultListener<T> {
    public void onSucceded(T t);

    public void onFail(String msg);
}
