/* Stand-in for the DMP hosting platform's Togglz setup (com.fico.dmp.feature.togglz.DMPTogglzConfig). */
package com.fico.dmp.feature.togglz;

import org.togglz.core.Feature;
import org.togglz.core.manager.TogglzConfig;
import org.togglz.core.repository.StateRepository;
import org.togglz.core.repository.mem.InMemoryStateRepository;
import org.togglz.core.user.NoOpUserProvider;
import org.togglz.core.user.UserProvider;

/** Feature states kept in memory, starting from each feature's default (@EnabledByDefault). */
public class DMPTogglzConfig implements TogglzConfig
{
    private final Class<? extends Feature> featureClass;
    private final StateRepository states = new InMemoryStateRepository();

    public DMPTogglzConfig(Class<? extends Feature> featureClass)
    {
        this.featureClass = featureClass;
    }

    public Class<? extends Feature> getFeatureClass()
    {
        return featureClass;
    }

    public StateRepository getStateRepository()
    {
        return states;
    }

    public UserProvider getUserProvider()
    {
        return new NoOpUserProvider();
    }
}
