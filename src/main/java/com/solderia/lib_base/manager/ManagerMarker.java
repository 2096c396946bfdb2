package com.solderia.lib_base.manager;

/**
 * Empty interface that tags manager classes such as AppSingleton and declares no methods.
 */
public interface ManagerMarker {

}
