/*
 * Integer ids for data-binding variables, matched by the generated bindings' setVariable.
 */
package com.solderia.lib_base;

public class BindingVariables {

    public static final int viewModelId = 1;

    public static final int callbackId = 2;

    public static final int folderInfoId = 3;

}
