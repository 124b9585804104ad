/* Stand-in for the MTS object control interface (com.ms.mtx.IObjectControl), which MTS calls around each activation. */
package com.ms.mtx;

public interface IObjectControl
{
    void Activate();

    void Deactivate();

    boolean CanBePooled();
}
