/*
 * Load callback: onBegin signals a start, onComplete delivers the result.
 */
package com.dravizo.view.page.enrollment;

public interface IAsyncCallback<T>
{
    public void onBegin();
    public void onComplete(T result);
}
