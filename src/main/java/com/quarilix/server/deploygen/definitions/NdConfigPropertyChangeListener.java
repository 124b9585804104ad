/*
 * Listener contract with two callbacks, each receiving an NdConfigPropertyChangedEvent; extends
 * the standard EventListener marker.
 */
package com.quarilix.server.deploygen.definitions;

import java.util.EventListener;

public interface NdConfigPropertyChangeListener extends EventListener
{
    void propertyAboutToChange(NdConfigPropertyChangedEvent event);
    void propertyChanged(NdConfigPropertyChangedEvent event);
}
