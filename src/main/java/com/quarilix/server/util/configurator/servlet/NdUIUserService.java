/*
 * Presents one deploy rules service configuration to a configuration wizard. It turns UI choices
 * (project loader type, client context, recycle policy, sync or async, threading, event enablers)
 * into factory objects and fully qualified class names stored on that configuration. Most methods
 * read or write straight through serviceConfig, so an instance built with the no-argument
 * constructor throws NullPointerException from those methods until setServiceConfig supplies a
 * configuration. Several choices live only in the Java name of the rules service agent factory
 * factory, and setMultiContext and setInlineAgentFactory rewrite that name by matching its current
 * value. The checked enabler names, the argument wrapping and threaded flags, and the missing
 * items text exist only in this object, not in the configuration.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceAgentValueMapperFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.deploy.NdClientContextEventsEnabler;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
* Configuration wizard view of a single rules service configuration.
*/

public class NdUIUserService implements NdConfigWizConstants {
 /**
  * Names of event enablers the wizard shows as checked, stored as Strings; checkEnabler and
  * isEnablerChecked add a name only after checking that it is not already listed.
  */
 private Vector checkedEnablers = new Vector();
 /**
  * HTML list items rebuilt on each isComplete call; stays null until isComplete has run once.
  */
 private String missingItems;
 private NdDeployRulesServiceConfig serviceConfig;
 /**
  * Cached wrapping flag; once isArgumentWrapping sees an arguments object factory on the first
  * entry point it turns true and stays true until setArgumentWrapping(false).
  */
 private boolean argumentWrapping;
 /**
  * Wizard-side threading choice, set only by setServiceThreaded and read by setSync; it starts
  * false and is separate from what the configuration itself reports through isServiceThreaded.
  */
 private boolean threaded;
 
 // Constructors
 public NdUIUserService(NdDeployRulesServiceConfig sc) {
  // A null configuration skips all the normalization below; setServiceConfig later stores a
  // configuration without running it.
  serviceConfig = sc;
  if( serviceConfig != null ) {
   // The client context factory is fetched once, for the getter's side effect, before any entry
   // point or context work.
   touchClientContextFactory();
  
   // A rules service agent factory factory must exist before the casts and name checks that
   // follow.
   if(getRulesServiceAgentFactoryFactory() == null) {
    setRulesServiceAgentFactoryFactory(
     new NdRulesServiceAgentFactoryFactory());
   }
  
   // Plain agent factory names are switched to their script variants, so
   // "...NdRulesServiceAgentFactory" becomes "...NdScriptRulesServiceAgentFactory" and the async
   // name likewise; isMultiContext then reports true for both.
   if( ((NdFactoryBase) getRulesServiceAgentFactoryFactory()).
    getJavaName().equals(
     "com.quarilix.server.rules.NdRulesServiceAgentFactory") ) {
    ((NdFactoryBase) getRulesServiceAgentFactoryFactory()).
    setJavaName(
     "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory");
   }
   else
    if( ((NdFactoryBase) getRulesServiceAgentFactoryFactory()).
     getJavaName().equals(
     "com.quarilix.server.rules.NdAsyncRulesServiceAgentFactory") ) {
    ((NdFactoryBase) getRulesServiceAgentFactoryFactory()).
     setJavaName(
     "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory");
   }

   // A plain loader is added only when neither loader exists, so an existing serialized loader is
   // kept and getProjectType can still find it.
   if(getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory() == null
    && getRulesServiceAgentFactoryFactory().
          getSerializedRulesProjectLoaderFactory() == null) {
    getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(
     new NdRulesProjectLoaderFactory());
   }

   // A project set directly on the service configuration, other than the default project file, is
   // moved onto the project loader, and the configuration's own copy is cleared first.
   String project = ((NdRulesServiceConfig)serviceConfig).getProject();
   if (project != null && project.length() > 0 
    && !project.equals(NdStrings.get("DefaultServiceProjectFile"))) {
    ((NdRulesServiceConfig)serviceConfig).setProject(null);
       //move the project from the service config to the project loader
    if (getProject() == null || getProject().length() == 0) {
     // This runs only when the loader has no project yet; otherwise the configuration's project is
     // dropped and the loader keeps its own. Type choice 0 ignores the class argument, so null is
     // passed.
     setProject(project, null, RULE_PROJECT_TYPE_CHOICES[0]);
       //do not need to set class
    }
   }
  }
 }
 
 /**
  * Leaves serviceConfig null and skips the constructor's normalization.
  */
 public NdUIUserService() {
  this(null);
 }
 
 // Private Methods
 private void touchClientContextFactory() {
  // result unused; called only for the getter's side effect
  serviceConfig.getDeployRulesServiceClientContextFactory();
 }
 
 /**
  * Leaves only the plain loader in place: it creates one if absent and removes any serialized
  * loader, since getProjectType tells the types apart by which loader is present.
  */
 private void useRulesProjectFileLoader() {
    if(getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory()
     == null) {
    getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(
     new NdRulesProjectLoaderFactory());
   }

   if(getRulesServiceAgentFactoryFactory().
       getSerializedRulesProjectLoaderFactory() != null) {
    getRulesServiceAgentFactoryFactory().
     setSerializedRulesProjectLoaderFactory(null);
   }
  }

  /**
   * Mirror of useRulesProjectFileLoader: it ensures a serialized loader exists and removes the
   * plain loader, so getProjectType falls through to the serialized branch.
   */
  private void useSerializedProjectFileLoader() {
    if(getRulesServiceAgentFactoryFactory().
       getSerializedRulesProjectLoaderFactory() == null) {
    getRulesServiceAgentFactoryFactory().
     setSerializedRulesProjectLoaderFactory(
      new NdSerializedRulesProjectLoaderFactory());
   }

   if(getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory()
    != null) {
    getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(
     null);
   }
  }

 /**
  * Class name is the fixed prefix plus base, e.g. base "X" gives
  * "com.quarilix.server.deploy.NdX", so base must be the class suffix. Returns null when
  * disabling, which lets the caller clear the enabler. Every reflective failure becomes
  * NdConfigWizException code 12.
  */
 private NdClientContextEventsEnabler createEnabler( String base, boolean enable )
  throws NdConfigWizException
  {
    // Instantiate the enabler class named by base, only when enabling
  NdClientContextEventsEnabler newEnabler = null;
  String prefix = "com.quarilix.server.deploy.Nd";
  try {
     if( enable )
      {
       // The class needs a public no-argument constructor; a class that does not implement
       // NdClientContextEventsEnabler raises ClassCastException, which none of the catch blocks
       // below handle.
       newEnabler = (NdClientContextEventsEnabler)(Class.forName(prefix + base)).
        getConstructor().newInstance();
       // A new enabler starts with an empty client context id array, which isEnablerChecked does
       // not count as checked because its length is zero.
       newEnabler.setClientContextId( new String[0] );
      }
     return newEnabler;
  } catch (NoSuchMethodException no){
   throw new NdConfigWizException(NdConfigWizException.EVENT_ENABLER_ERROR, no);
  } catch (InvocationTargetException ite){
   throw new NdConfigWizException(NdConfigWizException.EVENT_ENABLER_ERROR, ite);
  } catch (IllegalAccessException ia){
   throw new NdConfigWizException(NdConfigWizException.EVENT_ENABLER_ERROR, ia);
  } catch (InstantiationException ie){
   throw new NdConfigWizException(NdConfigWizException.EVENT_ENABLER_ERROR, ie);
  }catch( ClassNotFoundException cnf ) {
   throw new NdConfigWizException(NdConfigWizException.EVENT_ENABLER_ERROR, cnf);
  }
 }

 // Accessors
    public NdDeployRulesServiceConfig getServiceConfig() { return serviceConfig; }
    /**
     * Only swaps the reference; the normalization done in the constructor is not repeated for the
     * new configuration.
     */
    public void setServiceConfig( NdDeployRulesServiceConfig sc ) { serviceConfig = sc; }
 
    /**
     * Appends by copying into an array one longer and storing that array back; entry point ids are
     * not checked for duplicates.
     */
    public void addEntryPoint( NdDeployRulesServiceEntryPointConfig entryPoint ) {
       NdDeployRulesServiceEntryPointConfig[] oldEntryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       NdDeployRulesServiceEntryPointConfig[] newEntryPoints =
      new NdDeployRulesServiceEntryPointConfig[oldEntryPoints.length + 1];
          
       System.arraycopy( oldEntryPoints, 0, newEntryPoints, 0,
        oldEntryPoints.length );
       newEntryPoints[oldEntryPoints.length] = entryPoint;
       serviceConfig.getDeployRulesServiceClientContextFactory().
        setDeployRulesServiceEntryPointConfig( newEntryPoints );
    }

    /**
     * Linear search by entry point id that returns -1 when nothing matches. For ids [a, b], "b"
     * gives 1, and "c" ends with pos equal to the length 2, which becomes -1. id must be non-null
     * when any entry points exist.
     */
    private int indexOfEntryPoint( String id ) {
       NdDeployRulesServiceEntryPointConfig[] entryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       int pos = 0;
       while( pos < entryPoints.length &&
        !id.equals(((NdServiceEntryPointConfig)(
        entryPoints[pos])).getEntryPointId()) )
         pos++;
       if( pos == entryPoints.length )
         pos = -1;
       return pos;
    }

    /**
     * True exactly when indexOfEntryPoint finds the id.
     */
    public boolean hasEntryPoint( String id ) {
       int pos = indexOfEntryPoint( id );
       boolean has = false;
       if( pos != -1 )
         has = true;
       return has;
    }

	/**
	 * Derives the entry point name from the service name so that entry point and service names are
	 * compatible.  Also, makes it unique (as is the service name).
	 * 
	 */
	
	public String deriveEntryPointNameFromService() {
		// Example: "PricingService" gives "PricingEntryPoint", and "Pricing" gives "Pricing
		// EntryPoint". The suffix test ignores case, so "pricingSERVICE" also loses its last seven
		// characters. The service name must be non-null.
		String proposedName=null;
		String serviceName = ((NdServiceConfig)serviceConfig).getName();
		//see if the service name ends with the string "Service"...
		if (serviceName.toLowerCase().endsWith("service")) {	
			// Seven is the length of "service", so exactly that suffix is cut whatever its case.
			String sub = serviceName.substring(0,(serviceName.length() - 7));
			proposedName=sub+"EntryPoint"; // if so, replace the string with "EntryPoint"
		} else
			proposedName=serviceName+" EntryPoint"; // else just append the string " EntryPoint"

		//now run the unique name generator on the name
		String uniqueName=NdConfigWizServlet.makeNameUnique(proposedName,this);
		return uniqueName;
	}

    /**
     * Out-of-range positions do nothing. For [A, B, C] and pos 1, the new array has length 2:
     * index 0 copies A, and index 1 takes old index 2, which is C, so every element after pos
     * moves down by one.
     */
    public void removeEntryPoint( int pos ) {
       NdDeployRulesServiceEntryPointConfig[] oldEntryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       NdDeployRulesServiceEntryPointConfig[] newEntryPoints = null;
          
       if( pos >= 0 && pos < oldEntryPoints.length ) {
         newEntryPoints =
        new NdDeployRulesServiceEntryPointConfig[oldEntryPoints.length - 1];
          
         for( int i = 0; i < newEntryPoints.length; i++ ) {
           if( i < pos )
            newEntryPoints[i] = oldEntryPoints[i];
           else
            if( i >= pos )
             newEntryPoints[i] = oldEntryPoints[i + 1];
         }
         serviceConfig.getDeployRulesServiceClientContextFactory()
          .setDeployRulesServiceEntryPointConfig(newEntryPoints);
       }
    }

    /**
     * Unknown ids are ignored, because indexOfEntryPoint returns -1 and only non-negative
     * positions are removed.
     */
    public void removeEntryPoint( String id ) {
       int pos = indexOfEntryPoint( id );
       if( pos >= 0 )
         removeEntryPoint( pos );
    }
 
    /**
     * The name is derived before the array is read. The new entry point gets an arguments object
     * factory when wrapping is on, and that flag depends on whether entry point 0 already has one,
     * so the first entry point sets the pattern for later ones.
     */
    public NdDeployRulesServiceEntryPointConfig addNewEntryPoint() {
    	
		String name = deriveEntryPointNameFromService();
		
       NdDeployRulesServiceEntryPointConfig[] oldEntryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       NdDeployRulesServiceEntryPointConfig[] newEntryPoints =
        new NdDeployRulesServiceEntryPointConfig[oldEntryPoints.length + 1];

       NdDeployRulesServiceEntryPointConfig newEntryPoint =
        new NdDeployRulesServiceEntryPointConfig( name );
       if( isArgumentWrapping() ) {
         newEntryPoint.setSrlArgumentsObjectFactory(
           new NdSrlArgumentsObjectFactory() );
       }
       System.arraycopy( oldEntryPoints, 0, newEntryPoints, 0,
         oldEntryPoints.length );
       newEntryPoints[oldEntryPoints.length] = newEntryPoint;
       serviceConfig.getDeployRulesServiceClientContextFactory().
        setDeployRulesServiceEntryPointConfig( newEntryPoints );
       return newEntryPoint;
    }

    /**
     * Returns null for any position outside the array instead of throwing.
     */
    public NdDeployRulesServiceEntryPointConfig getEntryPoint( int pos ) {
       NdDeployRulesServiceEntryPointConfig[] entryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       NdDeployRulesServiceEntryPointConfig toSend = null;
          
       if( pos >= 0 && pos < entryPoints.length ) {
         toSend = entryPoints[pos];
       }
       return toSend;
    }

    /**
     * Returns the first entry point whose id matches, or null; id must be non-null when any entry
     * points exist.
     */
    public NdDeployRulesServiceEntryPointConfig getEntryPoint( String id ) {
       NdDeployRulesServiceEntryPointConfig[] entryPoints =
       serviceConfig.getDeployRulesServiceClientContextFactory().
        getDeployRulesServiceEntryPointConfig();
       NdDeployRulesServiceEntryPointConfig toSend = null;
       for( int i = 0; i < entryPoints.length; i++ ) {
           if( id.equals( entryPoints[i].getEntryPointId() ) ) {
         toSend = entryPoints[i];
         break;
           }
       }
       return toSend;
    }

    /**
     * The accessors from here to the session config setter pass straight through to serviceConfig
     * with no checks or conversion.
     */
    public String getName() { return serviceConfig.getName(); }
    public void setName( String n ) { serviceConfig.setName(n); }

    public String getBaseFilePath() { return serviceConfig.getBaseFilePath(); }
    public void setBaseFilePath( String bfp ) { serviceConfig.setBaseFilePath(bfp); }

    public NdServiceAgentFactoryFactory getServiceAgentFactoryFactory() {
       return serviceConfig.getServiceAgentFactoryFactory();
    }
    public void setServiceAgentFactoryFactory(
       NdServiceAgentFactoryFactory saff ) {
       serviceConfig.setServiceAgentFactoryFactory(saff);
    }
   
    public NdRulesServiceAgentFactoryFactory
    getRulesServiceAgentFactoryFactory() {
       return serviceConfig.getRulesServiceAgentFactoryFactory();
    }
    public void setRulesServiceAgentFactoryFactory(
       NdRulesServiceAgentFactoryFactory saff ) {
       serviceConfig.setRulesServiceAgentFactoryFactory(saff);
    }

    public NdServiceAgentValueMapperFactory getServiceAgentValueMapperFactory() {
       return serviceConfig.getServiceAgentValueMapperFactory();
    }
    public void setServiceAgentValueMapperFactory(
       NdServiceAgentValueMapperFactory savmf ) {
       serviceConfig.setServiceAgentValueMapperFactory(savmf);
    }

    public String getDeploymentType() {
       return serviceConfig.getDeploymentType();
    }
    public void setDeploymentType( String dt ) {
       serviceConfig.setDeploymentType( dt );
    }

    public int getNumAgents() {
       return serviceConfig.getNumAgents();
    }
    public void setNumAgents( int na ) {
       serviceConfig.setNumAgents( na );
    }

    public int getRecyclePolicy() {
       return serviceConfig.getRecyclePolicy();
    }
    public void setRecyclePolicy( int rp ) {
       serviceConfig.setRecyclePolicy( rp );
    }

    public NdDeployRulesServiceClientContextFactory
    getDeployRulesServiceClientContextFactory() {
       return serviceConfig.getDeployRulesServiceClientContextFactory();
    }
    public void setDeployRulesServiceClientContextFactory(
       NdDeployRulesServiceClientContextFactory csf ) {
       serviceConfig.setDeployRulesServiceClientContextFactory(csf);
    }

    public NdDeployServiceSessionConfig getDeployServiceSessionConfig() {
       return serviceConfig.getDeployServiceSessionConfig();
    }

    public void setDeployServiceSessionConfig(
       NdDeployServiceSessionConfig dssc ) {
       serviceConfig.setDeployServiceSessionConfig( dssc );
    }

	/**
	 * Order matters: setThreadedForEnvironment calls setServiceThreaded, which already sets the
	 * inline agent factory, resetter and reloader from the threading choice, and the three calls
	 * after it then overwrite those with isInlineRequired(value). The multicaster factories follow
	 * the threading choice only.
	 */
	public void setInitialDeploymentEnvironmentDefaults(String value) {
		this.setValueMapperForEnvironment(value);
		this.setThreadedForEnvironment(value);
		this.setInlineResetterForEnvironment(value);
		this.setInlineReloaderForEnvironment(value);
		this.setInlineAgentFactoryForEnvironment(value);
	}

	/**
	 * Picks the COM value mapper class when the server helper says the environment needs it, and
	 * the Java value mapper otherwise.
	 */
	public void setValueMapperForEnvironment(String value) {
		if ( NdUIUserServer.isComValueMapperRequired(value) ) {
			this.setValueMapper(
				"com.quarilix.engines.rules.com.NdRulesComValueMapper"
			);
		}
		else {
			this.setValueMapper(
							"com.quarilix.engines.rules.java.NdRulesJavaValueMapper"
			);
		}	
	}
	
	/**
	 * Threading is off only when the environment requires non-threaded operation; this also
	 * replaces the inline and multicaster factories, as setServiceThreaded does.
	 */
	public void setThreadedForEnvironment(String value) {
		if( NdUIUserServer.isNonThreadedRequired(value) ) {
			this.setServiceThreaded(false);
		}
		else {
			this.setServiceThreaded(true);
		}
	}
	
	public void setInlineResetterForEnvironment(String value) {
		if ( NdUIUserServer.isInlineRequired(value) ) {
			this.setInlineResetter(true);
		}
		else {
			this.setInlineResetter(false);
		}
	}

	public void setInlineReloaderForEnvironment(String value) {
		if ( NdUIUserServer.isInlineRequired(value) ) {
			this.setInlineReloader(true);
		}
		else {
			this.setInlineReloader(false);
		}
	}

	public void setInlineAgentFactoryForEnvironment(String value) {
		if ( NdUIUserServer.isInlineRequired(value) ) {
			this.setInlineAgentFactory(true);
		}
		else {
			this.setInlineAgentFactory(false);
		}
	}

    /**
     * Reflects only the last isComplete call.
     */
    public String getMissingItems() {
       return missingItems;
    }

    /**
     * Plain loader with the file loader name gives choice 0, and a plain loader with any other
     * name, including null, gives choice 2, meaning a user class. With no plain loader, the
     * serialized loader is read: its file loader name gives choice 1 and anything else gives null.
     * At least one loader must exist, or the serialized branch throws NullPointerException.
     */
    public String getProjectType() {
       String ret = null;
       NdRulesProjectLoaderFactory rplf = 
       getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory();
       if( rplf != null ) {
         String name = rplf.getJavaName();
         if( name != null && name.equals(
            "com.quarilix.server.rules.NdRulesProjectFileLoader") ) {
           ret = RULE_PROJECT_TYPE_CHOICES[0];
         }
         else
           ret = RULE_PROJECT_TYPE_CHOICES[2];
       } else {
	       String name =
		getRulesServiceAgentFactoryFactory().
         getSerializedRulesProjectLoaderFactory().getJavaName();

       	if( name != null && name.equals(
         "com.quarilix.server.rules.NdSerializedRulesProjectFileLoader") ) {

          	ret = RULE_PROJECT_TYPE_CHOICES[1];
          	}
          }
       return ret;
    }

    /**
     * Never returns null. Types 0 and 2 read the plain loader and type 1 the serialized loader; a
     * null type or a null project gives the empty string.
     */
    public String getProject() {
     String pname = "";
     if( RULE_PROJECT_TYPE_CHOICES[0].equals( getProjectType() ) ) {
         String project =
          getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory()
           .getProject();
         if( project != null )
           pname = project;
     }else if ( RULE_PROJECT_TYPE_CHOICES[1].equals( getProjectType() ) ) { 
		String project =
		 getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory()
		  .getProject();
		if( project != null )
		  pname = project;
    } else if ( RULE_PROJECT_TYPE_CHOICES[2].equals( getProjectType() ) ) { 
     	String project =
        	getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory()
         	  .getProject();
       	if( project != null )
         	  pname = project;
   	}

     return pname;
    }

    /**
     * Non-empty only for the user-class type (choice 2), where the plain loader's Java name is the
     * user's class; it is empty for every other type.
     */
    public String getProjectClass() {
       String pc = "";
       if( RULE_PROJECT_TYPE_CHOICES[2].equals( getProjectType() ) ) {
         String name = ((NdFactoryBase)getRulesServiceAgentFactoryFactory()
           .getRulesProjectLoaderFactory()).getJavaName();
         if( name != null )
           pc = name;
       } 
       return pc;
    }

    /**
     * rt must be non-null; an unrecognized type changes nothing. Each branch first makes sure the
     * right loader exists so the cast and setProject that follow have an object to work on. Only
     * choice 2 uses pc, as the loader class name.
     */
    public void setProject( String p, String pc, String rt ) {
       if( rt.equals( RULE_PROJECT_TYPE_CHOICES[0] ) ) {
         useRulesProjectFileLoader();
         ((NdFactoryBase)getRulesServiceAgentFactoryFactory().
          getRulesProjectLoaderFactory()).setJavaName(
           "com.quarilix.server.rules.NdRulesProjectFileLoader" );
         getRulesServiceAgentFactoryFactory().
          getRulesProjectLoaderFactory().setProject(p);
       } else if( rt.equals( RULE_PROJECT_TYPE_CHOICES[1] ) ) {
         useSerializedProjectFileLoader();
         ((NdFactoryBase)getRulesServiceAgentFactoryFactory().
          getSerializedRulesProjectLoaderFactory()).setJavaName(
           "com.quarilix.server.rules.NdSerializedRulesProjectFileLoader" );
         getRulesServiceAgentFactoryFactory().
          getSerializedRulesProjectLoaderFactory().setProject(p);
       } else if( rt.equals( RULE_PROJECT_TYPE_CHOICES[2] ) ) {//java case
         useRulesProjectFileLoader();
         ((NdFactoryBase)getRulesServiceAgentFactoryFactory().
           getRulesProjectLoaderFactory()).setJavaName( pc );
         getRulesServiceAgentFactoryFactory().
           getRulesProjectLoaderFactory().setProject(p);
       }
    }

    /**
     * Only the three script agent factory names count as multi-context; any other name gives
     * false. The Java name must be non-null.
     */
    public boolean isMultiContext() {
       boolean isMulti = false;
       String sfname = ((NdFactoryBase)getRulesServiceAgentFactoryFactory()).
        getJavaName();
       if( sfname.equals(
         "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" ) ||
         sfname.equals(
          "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory" ) ||
         sfname.equals(
         "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" ) ) {
                  isMulti = true;
       }
       return isMulti;
    }

    /**
     * Swaps each of the three script names with its agent counterpart; names outside those six are
     * kept. The single-context branch runs only when the project type is not serialized, so with a
     * serialized project even setMultiContext(false) takes the else branch and turns, for example,
     * "...NdAgentRulesServiceAgentFactory" into "...NdScriptRulesServiceAgentFactory".
     */
    public void setMultiContext( boolean isMulti ) {
       String currentName = 
         ((NdFactoryBase)getRulesServiceAgentFactoryFactory()).getJavaName();
       String newName = currentName;
       if( !isMulti && !RULE_PROJECT_TYPE_CHOICES[1].equals( getProjectType() ) ) {
           if( currentName.equals("com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" ) ) {
         newName = "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory";
       }
       else
           if( currentName.equals(
          "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory" ) ) {
         newName = "com.quarilix.server.rules.NdAsyncAgentRulesServiceAgentFactory";
           }
           else
        if( currentName.equals(
          "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" ) ) {
              newName =
          "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory";
        }
     } else {//change to multicontext case
         if( currentName.equals( 
         "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory" ) ) {
         newName = "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
            }
        else
           if( currentName.equals( 
          "com.quarilix.server.rules.NdAsyncAgentRulesServiceAgentFactory" ) ) {
         newName = "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory";
           }
           else
        if( currentName.equals( 
          "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory" ) ) {
            newName = "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory";
       }
         }
         ((NdFactoryBase)getRulesServiceAgentFactoryFactory()).setJavaName( newName );
       }

    /**
     * Sticky: entry point 0 can turn the flag on but never off. If it has no arguments factory,
     * the cached value set by setArgumentWrapping is returned unchanged.
     */
    public boolean isArgumentWrapping() {
       NdDeployRulesServiceEntryPointConfig entryPoint = getEntryPoint( 0 );
       if( entryPoint != null ) {
         if( entryPoint.getSrlArgumentsObjectFactory() != null )
           argumentWrapping = true;
       }
       return argumentWrapping;
    }

    /**
     * Sets only the flag and leaves existing entry points as they are; the next isArgumentWrapping
     * call can turn it back to true if entry point 0 still has an arguments factory.
     */
    public void setArgumentWrapping( boolean isKeyed ) {
       this.argumentWrapping = isKeyed;
    }

    /**
     * Reads the service agent factory factory name. Exactly these three names give true: the
     * threaded agent, the threaded script and the non-threaded agent names. Any other name gives
     * false.
     */
    public boolean isSync() {
       boolean isSync = false;
       if( ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
         getServiceAgentFactoryFactory()).getJavaName().equals(
         "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory" )
         || ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
         getServiceAgentFactoryFactory()).getJavaName().equals(
         "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" )
         || ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
         getServiceAgentFactoryFactory()).getJavaName().equals(
         "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory" ) ) {
           isSync = true;
       }
       return isSync;
    }

    /**
     * Picks one of six names from the sync choice, the wizard threaded flag and isMultiContext.
     * For example, sync with threaded false and multi-context true gives the non-threaded script
     * name. Async ignores threading, and setServiceThreaded must run first so the threaded flag is
     * current.
     */
    public void setSync( boolean isSync ) {
       if( isSync ) {
          if( isThreaded() ) {
            if( isMultiContext() ) {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" );
            }
            else {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory" );
         }
         }
         else {//not threaded
            if( isMultiContext() ) {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" );
            }
            else {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory" );
            }
         }
       }
       else {//async
          if( isMultiContext() ) {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory" );
         }
          else {
          ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getServiceAgentFactoryFactory()).setJavaName(
            "com.quarilix.server.rules.NdAsyncAgentRulesServiceAgentFactory" );
         }
       }
    }
    
    /**
     * Each internal name at index i maps to choice i, or to choice i + 3 when argument wrapping is
     * on. For example, a match at index 1 with wrapping gives CONTEXT_CHOICES[4]. A name with no
     * match returns null.
     */
    public String getUIContext() {
       String uiName = null;
       int pos = 0;
       while( pos < CONTEXT_INTERNAL_NAMES.length ) {
         if( ((NdFactoryBase)serviceConfig.
          getDeployRulesServiceClientContextFactory()).getJavaName()
         .equals(CONTEXT_INTERNAL_NAMES[pos]) ) {
            if( isArgumentWrapping() ) {
          pos += 3;
            }
         uiName = CONTEXT_CHOICES[pos];
         break;
         }
         pos += 1;
       }
       return uiName;
    }

    /**
     * Inverse of getUIContext: choice pos maps to internal name pos % 3, and choices 3 and up turn
     * wrapping on. For example, choice 4 sets internal name 1 with wrapping. An unmatched name
     * changes nothing; uiName must be non-null.
     */
    public void setContextFromUI( String uiName )  {
       int pos = 0;
       while( pos < CONTEXT_CHOICES.length ) {
       if( uiName.equals( CONTEXT_CHOICES[pos] ) ) {
         ((NdFactoryBase)serviceConfig.getDeployRulesServiceClientContextFactory()).
         setJavaName(CONTEXT_INTERNAL_NAMES[pos%3]);
         if( pos < 3 ) {
          setArgumentWrapping( false );
         }
         else {
          setArgumentWrapping( true );
         }
         break;
       }
         pos += 1;
       }
    }

    /**
     * RECYCLE_REINITIALIZE maps to choice 0 and RECYCLE_NONE to choice 1; any other value gives an
     * empty string.
     */
    public String getUIRecyclePolicy() {
       // Starts as an empty string, so a policy that matches neither choice is shown as blank.
       String uiName = new String();
       if( ((NdRulesServiceConfig)serviceConfig).getRecyclePolicy() == NdRulesServiceConfig.RECYCLE_REINITIALIZE ) 
        uiName = RECYCLE_CHOICES[0];
       else if( ((NdRulesServiceConfig)serviceConfig).getRecyclePolicy() == NdRulesServiceConfig.RECYCLE_NONE )
        uiName = RECYCLE_CHOICES[1];
       return uiName;
    }

    /**
     * A UI name that matches neither choice leaves the recycle policy unchanged.
     */
    public void setRecyclePolicyFromUI( String uiName ) {
       if( uiName.equals(RECYCLE_CHOICES[0]) ) 
        ((NdRulesServiceConfig)serviceConfig).setRecyclePolicy( NdRulesServiceConfig.RECYCLE_REINITIALIZE );
       else if( uiName.equals(RECYCLE_CHOICES[1]) ) 
        ((NdRulesServiceConfig)serviceConfig).setRecyclePolicy( NdRulesServiceConfig.RECYCLE_NONE );
    }

    /**
     * Reuses the existing value mapper factory and only renames it; a fresh factory is created
     * only when none exists, and storing it back attaches that new one.
     */
    public void setValueMapper( String intName ) {
       NdServiceAgentValueMapperFactory svmf = 
      ((NdServiceConfig)serviceConfig).getServiceAgentValueMapperFactory();
       if( svmf == null )
         svmf = new NdServiceAgentValueMapperFactory();
       ((NdFactoryBase)svmf).setJavaName( intName );
       ((NdServiceConfig)serviceConfig).setServiceAgentValueMapperFactory(svmf);
    }

    /**
     * Maps each of the eleven ENABLER_NAMES entries to its session config getter; an unknown name
     * returns null. The session config must be non-null.
     */
    public NdClientContextEventsEnabler getEnabler( String name ) {
       NdClientContextEventsEnabler eventsEnabler = null;
       NdDeployServiceSessionConfig dssc = serviceConfig.getDeployServiceSessionConfig();
       if( name.equals(ENABLER_NAMES[0]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceQuestionsEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[1]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServicePrintEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[2]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceSessionExceptionEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[3]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceAgentEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[4]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServerExceptionEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[5]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceExceptionEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[6]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getSystemErrStreamEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[7]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getSystemOutStreamEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[8]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceEventsEnabler();
       }
       else
         if( name.equals(ENABLER_NAMES[9]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceSessionEventsEnabler();
       }
          else
         if( name.equals(ENABLER_NAMES[10]) ) {
         eventsEnabler =
          (NdClientContextEventsEnabler)dssc.getServiceManagerEventsEnabler();
       }
       return eventsEnabler;
    }

    /**
     * The enabler is built before anything is stored, so a reflection failure throws and leaves
     * the session config untouched. When disabling, null is stored, which clears that slot. name
     * serves both as the ENABLER_NAMES key and as the class-name suffix given to createEnabler.
     */
    public void enableSessionEnabler( String name, boolean enable )
       throws NdConfigWizException {
       // An unknown name still goes through createEnabler, so when enabling, a class must exist
       // for it even though no slot below matches.
       NdClientContextEventsEnabler eventsEnabler =
      createEnabler( name, enable );
       NdDeployServiceSessionConfig dssc = serviceConfig.getDeployServiceSessionConfig();
   
       if( name.equals(ENABLER_NAMES[0]) ) {
         dssc.setServiceQuestionsEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[1]) ) {
         dssc.setServicePrintEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[2]) ) {
         dssc.setServiceSessionExceptionEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[3]) ) {
         dssc.setServiceAgentEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[4]) ) {
         dssc.setServerExceptionEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[5]) ) {
         dssc.setServiceExceptionEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[6]) ) {
         dssc.setSystemErrStreamEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[7]) ) {
         dssc.setSystemOutStreamEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[8]) ) {
         dssc.setServiceEventsEnabler( eventsEnabler );
       }
       else
         if( name.equals(ENABLER_NAMES[9]) ) {
         dssc.setServiceSessionEventsEnabler( eventsEnabler );
        }
       else
         if( name.equals(ENABLER_NAMES[10]) ) {
         dssc.setServiceManagerEventsEnabler( eventsEnabler );
        }
    }

    /**
     * Has a side effect: an enabler found with client context ids is added to checkedEnablers, so
     * later calls find it in the list.
     */
    public boolean isEnablerChecked( String name ) {
       // an enabler that already has client context ids also counts as checked
       boolean ret = false;
       for( int i = 0; i < checkedEnablers.size(); i++ ) {
        if( ((String)(checkedEnablers.elementAt(i))).equals(name) ) {
           ret = true;
         break;
       }
      }
    
      // The enabler's client context ids act as a fallback check, tried only when the name was not
      // already in the list.
      NdClientContextEventsEnabler eventsEnabler = getEnabler( name );
      if( !ret && eventsEnabler != null && eventsEnabler.getClientContextId() != null 
       && eventsEnabler.getClientContextId().length > 0 ) {
        checkedEnablers.addElement( name );
        ret = true;
      }
    
      return ret;
    }

    /**
     * Unchecking removes the name from the list, but while the stored enabler still has client
     * context ids the next isEnablerChecked call adds it back.
     */
    public void checkEnabler( String name, boolean enabled ) {
       if( enabled ) {
         if( !isEnablerChecked( name ) ) {
        checkedEnablers.addElement( name );
      }
       }
       else {
         for( int i = 0; i < checkedEnablers.size(); i++ ) {
        if( ((String)(checkedEnablers.elementAt(i))).equals(name) ) {
           checkedEnablers.removeElementAt( i );
        }
      }
       }
    }

    /**
     * Inline means the resetter factory holds the base dispenser resetter class; the resetter
     * factory and its Java name must be non-null.
     */
    public boolean isInlineResetter() {
       boolean isInline = false;
       if( ((NdFactoryBase)((NdServiceConfig)serviceConfig).
         getServiceAgentResetterFactory()).getJavaName().
         equals("com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase") ) {
           isInline = true;
       }
       return isInline;
    }

    /**
     * Always installs a new factory instead of renaming the existing one, so any other settings on
     * the old factory are lost.
     */
    public void setInlineResetter( boolean isInline ) {
       if( isInline ) {
         ((NdServiceConfig)serviceConfig).setServiceAgentResetterFactory(
          new NdServiceAgentResetterFactory(
           "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase" ));
       }
       else {//Thread
         ((NdServiceConfig)serviceConfig).setServiceAgentResetterFactory(
          new NdServiceAgentResetterFactory(
           "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread" ));
       }
    }

    /**
     * Same pattern as setInlineResetter, using the base or thread dispenser reloader class.
     */
    public void setInlineReloader( boolean isInline ) {
       if( isInline ) {
         ((NdServiceConfig)serviceConfig).setServiceAgentReloaderFactory(
          new NdServiceAgentReloaderFactory(
           "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase" ));
       }
       else {//Thread
         ((NdServiceConfig)serviceConfig).setServiceAgentReloaderFactory(
          new NdServiceAgentReloaderFactory(
           "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread" ));
       }
    }

    /**
     * Rewrites only the agent and script names between their threaded and non-threaded forms;
     * async and other names stay as they are. For example, inline true turns
     * "...NdScriptRulesServiceAgentFactory" into "...NdNonThreadedScriptRulesServiceAgentFactory".
     */
    public void setInlineAgentFactory( boolean isInline ) {
       if( isInline ) {
       //careful about scriptable svc agent vs no
         if( ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getRulesServiceAgentFactoryFactory()).getJavaName().equals(
            "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory" ) ) {
         ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
           getRulesServiceAgentFactoryFactory()).setJavaName(
           "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory" );
         }
         else
          if( ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
           getRulesServiceAgentFactoryFactory()).getJavaName().equals(
           "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" ) ) {
           ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
             getRulesServiceAgentFactoryFactory()).setJavaName(
             "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" );
       }
       }
       else {//Thread
       //two cases as above
         if( ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getRulesServiceAgentFactoryFactory()).getJavaName().equals(
           "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory" ) ) {
         ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
           getRulesServiceAgentFactoryFactory()).setJavaName(
           "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory" );
         }
         else
           if( ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
            getRulesServiceAgentFactoryFactory()).getJavaName().equals(
             "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" ) ) {
           ((NdFactoryBase)((NdRulesServiceConfig)serviceConfig).
             getRulesServiceAgentFactoryFactory()).setJavaName(
             "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory" );
       }
    }
    }

    /**
     * Returns the wizard's own flag, not a value read from the configuration.
     */
    public boolean isThreaded() {
       return threaded;
    }

    /**
     * Asks the configuration itself, which can differ from isThreaded until setServiceThreaded has
     * been called.
     */
    public boolean isServiceThreaded() {
       return ((NdServiceConfig)this.serviceConfig).usesThreads();
    }

    /**
     * The field is set first because the three calls below read it through isThreaded(). threaded
     * true gives non-inline agent factory, resetter and reloader plus the threaded multicasters;
     * false gives inline ones plus the non-threaded multicasters.
     */
    public void setServiceThreaded( boolean threaded ) {
       this.threaded = threaded;

       this.setInlineAgentFactory( !isThreaded() );
       this.setInlineResetter( !isThreaded() );
       this.setInlineReloader( !isThreaded() );

       if( isThreaded() ) {
         ((NdServiceConfig)this.serviceConfig).setServiceRuntimeExceptionMulticasterFactory(
          new NdServiceRuntimeExceptionMulticasterFactory(
           "com.quarilix.server.local.NdServiceExceptionMulticaster" ) );
         ((NdServiceConfig)this.serviceConfig).setServiceThreadGroupsExceptionMulticasterFactory(
          new NdServiceThreadGroupsExceptionMulticasterFactory(
           "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster" ) );
       }
       else {
         ((NdServiceConfig)this.serviceConfig).setServiceRuntimeExceptionMulticasterFactory(
          new NdServiceRuntimeExceptionMulticasterFactory(
           "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster" ) );
         ((NdServiceConfig)this.serviceConfig).setServiceThreadGroupsExceptionMulticasterFactory(
          new NdServiceThreadGroupsExceptionMulticasterFactory(
           "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster" ) );
       }
    }

    /**
     * Examples: 4, -1 and -2 are valid; 0 and -3 are not.
     */
    private boolean isValidAgentCount( int agents ) {
       // -1 and -2 are special agent count values that are also accepted
       boolean isValid = false;
       if( agents > 0 || agents == -1
         || agents == -2 ) {
       isValid = true;
      }
      return isValid;
    }

    /**
     * Starts each call with an empty missingItems and adds one HTML list item per failed check.
     * "NoName" stands in for the service name in later messages when the name is missing.
     */
    public boolean isComplete()  {
       String name = null;
      missingItems = "";
      boolean isComplete = true;
      
      if( (((NdServiceConfig)serviceConfig).getName() == null) ||
        (((NdServiceConfig)serviceConfig).getName().length() < 1) ) {
        isComplete = false;
        missingItems += ("\n<LI>" + NdStrings.get( "ServiceName" ) +
          "</LI>\n");
        name = "NoName";
      }
      else name = getName();

      if( !isValidAgentCount( ((NdServiceConfig)serviceConfig).getNumAgents() ) ) {
        isComplete = false;
        missingItems += ("\n<LI>" + NdStrings.get( "NumberofNumAgentsforService" ) + " " + name +
          "</LI>\n");
      }
    
      // An empty project is allowed for the user-class type, or when the active loader has a
      // server manager name. For example, a serialized loader with no project but a server manager
      // name set passes this check.
      if( getProject() == null || getProject().length() < 1 ) {
      if( !RULE_PROJECT_TYPE_CHOICES[2].equals( getProjectType() ) ) {
        String serverManagerName = null;
        if( RULE_PROJECT_TYPE_CHOICES[0].equals( getProjectType() ) ) {
          serverManagerName =
        getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory()
          .getServerManagerName();
        }else if( RULE_PROJECT_TYPE_CHOICES[1].equals( getProjectType() ) ) {
      	  serverManagerName =
        getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory()
          .getServerManagerName();

	} 
        // When the project type is null, neither branch above runs, serverManagerName stays null,
        // and the service is marked incomplete.
        if( serverManagerName == null ) {
        isComplete = false;
        missingItems += ("\n<LI>" + NdStrings.get( "ProjectFileforService" ) + " " + name +
          "</LI>\n");
        }
      }
      }
     return isComplete;
    }
}
