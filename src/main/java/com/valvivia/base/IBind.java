/*
 * Four setup hooks that BaseActivity calls once each in onCreate, in declared order.
 */
package com.valvivia.base;

public interface IBind 
{
    void initData();
    
    void bindView();
    
    void bindData();
    
    void bindListener();
}
