/*
 * Holds a configuration definition as a map of string properties: reads fall through a delegate
 * and then to environment defaults, and writes fire before and after events to registered
 * listeners. When a delegate is set, get, set, listener registration and resource reading and
 * writing all act on the delegate instead of this object, so a wrapper shares state with the
 * definition it wraps. The defaults object and its context also decide which values are valid,
 * required or used. Definitions form a tree through the parent link that adopt sets, and newItem
 * stores a definition as a repository item through the definition writer.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.NdAbstractCompatDynObjConfigurationItem;
import com.quarilix.dynobj.NdCompatDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.dynobj.xml.NdConfigurationItem;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionWriter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.xml.NdPromXmlContentFactory;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NdConfigDefinition
   extends NdAbstractCompatDynObjConfigurationItem
   implements NdConfigurationItem, NdDynObjConfigurationItem, NdCompatDynObjConfigurationItem, NdPromEntityNode, Cloneable
{
    /**
     * Owner in the definition tree, set by adopt and returned by getParent; a clone shares it with
     * the original.
     */
    private NdConfigDefinition parentDefinition;

    /**
     * When non-null, property storage, events and resource reading and writing go to this
     * definition; clone gives the copy its own deep clone of it.
     */
    private NdConfigDefinition delegate;

    /**
     * Raw stored values keyed by property name; a stored null counts as absent, so get falls back
     * to defaults.
     */
    private Map values;

    /**
     * Replaced by a new array on each add or remove rather than edited in place.
     */
    private NdConfigPropertyChangeListener[] listeners;

    /**
     * Source of default values, valid values and the requires and uses answers; when null, none of
     * those apply, and requires and uses answer true.
     */
    private NdConfigDefinitionDefaults defaults;

    /**
     * Passed to every defaults query; stays null unless setDefaultsContext is called.
     */
    private NdConfigDefaultsContext defaultsContext;

    /**
     * Shared empty result for getChildren.
     */
    private static final NdPromEntityNode[] NO_CHILDREN = new NdPromEntityNode[0];

    /**
     * Property name that useInConfig always excludes, like PROM_ITEM_LOCATION.
     */
    private static final String PARENT_DEFINITION = "parentDefinition";

    public static final String NAME =  "name";

    public static final String PROM_ITEM_LOCATION = "promItemLocation";

    protected NdConfigDefinition()
   {
      this( null,null );
   }

   /**
    * Either argument may be null; the values map and listener array start empty.
    */
   protected NdConfigDefinition(NdConfigDefinition i_parentDefinition,NdConfigDefinition i_delegate)
   {
      parentDefinition = i_parentDefinition;
      delegate = i_delegate;
      values = new HashMap();
      listeners = new NdConfigPropertyChangeListener[0];
   }

   public void copyFrom( NdConfigDefinition i_defSrc )
   throws NdConfigurationException
   {
   }

   public NdConfigDefinition createCopy()
   throws NdConfigurationException
   {
      throw new InternalError();
   }

   /**
    * A view of this definition that falls back to the environment's defaults. Throws InternalError
    * unless a subclass overrides it.
    */
   public NdConfigDefinition createWithDefaults( NdConfigDefaultsContext i_context )
   {
      throw new InternalError();
   }

    public NdConfigDefinition getParentDefinition()
   {
      return parentDefinition;
   }

   private void setParent(NdConfigDefinition i_parentDefinition)
   {
      parentDefinition = i_parentDefinition;
   }

   /**
    * Makes this the parent of the child and returns that same child so the caller can assign it in
    * one step; null passes through unchanged.
    */
   public NdConfigDefinition adopt( NdConfigDefinition i_child )
   {
      if( i_child != null )
      {
         i_child.setParent( this );
      }

      return i_child;
   }

   public String getName()
   {
      throw new InternalError( "Not supported" );
   }

   /**
    * Effective value: the delegate's effective value when there is a delegate, otherwise the
    * locally stored one, and if that is null, this definition's own default. For example, with a
    * delegate that stores nothing and has no defaults, and defaults here giving "x", the result is
    * "x".
    */
   public final String get(String i_sParam)
   {
      String v_sValue;

      if( getDelegate() == null )
      {
         v_sValue = internalGet( i_sParam );
      }
      else
      {
         v_sValue = getDelegate().get( i_sParam );
      }

      if( ( v_sValue == null ) && ( getDefaults() != null ) )
      {
         v_sValue = getDefaults().getDefaultValue( i_sParam, getDefaultsContext() );
      }

      return v_sValue;
   }

   protected String internalGet(String i_sParam)
   {
      return (String) values.get( i_sParam );
   }

   protected void internalSet(String i_sParam,String i_sValue)
   {
      values.put( i_sParam,i_sValue );
   }

   /**
    * Writes go to the delegate when one exists, and events fire only when the value really
    * changes. A non-null value, or any value without a delegate, is compared with the effective
    * value including defaults, so with nothing stored and a default of "5", set(p, "5") stores
    * nothing and fires no events. Clearing with null through a delegate compares with the
    * delegate's effective value instead.
    */
   public void set(String i_sParam,String i_sValue)
   {
      String v_sCurValue = null;
      if( ( i_sValue != null ) || ( getDelegate() == null ) )
      {
         v_sCurValue = get( i_sParam );
      }
      else
      {
         v_sCurValue = getDelegate().get( i_sParam );
      }

      if( valuesEqual( v_sCurValue,i_sValue ) == false )
      {
         NdConfigDefinition v_definitionManagingChange = getDelegate() == null ? this : getDelegate();
         // Before event, store and after event run in this order on the same definition, so
         // listeners can still read the old value in propertyAboutToChange; the event's source is
         // that definition, which is the delegate when there is one.
         v_definitionManagingChange.notifyPropertyAboutToChange( i_sParam,i_sValue );
         v_definitionManagingChange.internalSet( i_sParam,i_sValue );
         v_definitionManagingChange.notifyPropertyChange( i_sParam,i_sValue );
      }
   }

   /**
    * Two nulls are equal, and null never equals a string.
    */
   private boolean valuesEqual(String i_sValue1,String i_sValue2)
   {
      if( i_sValue1 == null )
      {
         return i_sValue2 == null;
      }
      else
      {
         return i_sValue1.equals( i_sValue2 );
      }
   }

   /**
    * Clears the property when its effective value is not among the valid values and resetToDefault
    * agrees, so get then falls back to the default. A null or empty list leaves it untouched. With
    * valid values {"a","b"} and a current "c", the value is set to null; a null current value
    * never matches, so it goes to the reset too.
    */
   public void makeValid( String i_sParam )
   {
      String v_sCurrent = get( i_sParam );
      String[] v_sValidValues = getValidValues( i_sParam );
      if( ( v_sValidValues == null ) || ( v_sValidValues.length == 0 ) )
      {
         return;
      }

      boolean v_bFound = false;
      // Stops at the first match.
      for( int i_current = 0 ;  ( v_bFound == false ) && ( i_current < v_sValidValues.length ) ;  i_current ++ )
      {
         if( v_sValidValues[ i_current ].equals( v_sCurrent ) )
         {
            v_bFound = true;
         }
      }

      if( ( v_bFound == false ) && resetToDefault( i_sParam ) )
      {
         set( i_sParam,null );
      }
   }

   /**
    * Hook for subclasses to keep an invalid value; the base always allows the reset.
    */
   protected boolean resetToDefault(String i_sParam)
   {
      return true;
   }

   /**
    * Parses the effective value with Integer.valueOf, so non-numeric text throws
    * NumberFormatException; an absent value stays null.
    */
   public Integer getInteger( String i_sParam )
   {
      String v_sParam = get( i_sParam );
      return v_sParam == null ? null : Integer.valueOf( v_sParam );
   }

   /**
    * Stored as the value's decimal text; null clears the stored value so get falls back to
    * defaults.
    */
   public void setInteger( String i_sParam,Integer i_intValue )
   {
      set( i_sParam,i_intValue == null ? null : i_intValue.toString() );
   }

   /**
    * Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
    * reads as false.
    */
   public Boolean getBoolean( String i_sParam )
   {
      String v_sParam = get( i_sParam );
      return v_sParam == null ? null : Boolean.valueOf( v_sParam );
   }

   public void setBoolean( String i_sParam,Boolean i_boolValue )
   {
      set( i_sParam,i_boolValue == null ? null : i_boolValue.toString() );
   }

   /**
    * One level only: the delegate if set, else this. Subclasses may walk further to pick the
    * definition that holds the listeners.
    */
   protected synchronized NdConfigDefinition getEventManagingDefinition()
   {
      return getDelegate() != null ? getDelegate() : this;
   }

   /**
    * The listener is stored on the event-managing definition, not necessarily this one, so it
    * hears changes made through any definition that resolves to the same target.
    */
   public synchronized void addPropertyChangeListener(NdConfigPropertyChangeListener i_listener)
   {
      getEventManagingDefinition().appendListener( i_listener );
   }

   /**
    * Builds an array one longer and swaps the field; adding the same listener twice makes it
    * called twice per event.
    */
   private synchronized void appendListener( NdConfigPropertyChangeListener i_listener )
   {
      NdConfigPropertyChangeListener[] listeners;

      listeners = new NdConfigPropertyChangeListener[ this.listeners.length + 1 ];

      System.arraycopy( this.listeners,0, listeners ,0, this.listeners.length );
      listeners[ this.listeners.length ] = i_listener;

      this.listeners = listeners;
   }

    public synchronized void removePropertyChangeListener(NdConfigPropertyChangeListener i_listener)
    {
        getEventManagingDefinition().removeListenerFrom( i_listener );
    }

    /**
     * Rebuilds the array from a HashSet, so when the listener is present every registration of it
     * goes, other duplicates collapse to one, and the remaining order follows the set's iteration
     * order; an absent listener leaves the array as it was.
     */
    private synchronized void removeListenerFrom(NdConfigPropertyChangeListener i_listener)
    {
        Set v_listenerSet = new HashSet( Math.max( listeners.length,1 ) );

        v_listenerSet.addAll( Arrays.asList( listeners ) );
        if( v_listenerSet.remove( i_listener ) )
        {
            listeners = (NdConfigPropertyChangeListener[]) v_listenerSet.toArray( new NdConfigPropertyChangeListener[ v_listenerSet.size() ] );
        }
    }

    /**
     * The event's source is this definition; delivery goes to the event-managing definition's
     * listeners.
     */
    protected void notifyPropertyAboutToChange(String i_sParam, Object i_newValue)
    {
        notifyPropertyAboutToChange( new NdConfigPropertyChangedEvent( this,i_sParam,i_newValue ) );
    }

    protected void notifyPropertyChange(String i_sParam, Object i_newValue)
    {
        notifyPropertyChange( new NdConfigPropertyChangedEvent( this,i_sParam,i_newValue ) );
    }

    protected void notifyPropertyAboutToChange(NdConfigPropertyChangedEvent i_ev)
    {
        getEventManagingDefinition().fireAboutToChange( i_ev );
    }

    /**
     * Each listener is called even if an earlier one throws, and no failure reaches the code that
     * called set.
     */
    private void fireAboutToChange( NdConfigPropertyChangedEvent i_ev )
    {
        for( int i = 0 ;  i < listeners.length ;  i ++ )
        {
            NdConfigPropertyChangeListener l = listeners[ i ];
            try
            {
                l.propertyAboutToChange( i_ev );
            }
            catch( Throwable e )
            {
                //listener failures are ignored
            }
        }
    }

    protected void notifyPropertyChange(NdConfigPropertyChangedEvent i_ev)
    {
        getEventManagingDefinition().fireChanged( i_ev );
    }

    /**
     * Same contract as fireAboutToChange, run after the new value is stored.
     */
    private void fireChanged( NdConfigPropertyChangedEvent i_ev )
    {
        for( int i = 0 ;  i < listeners.length ;  i ++ )
        {
            NdConfigPropertyChangeListener l = listeners[ i ];
            try
            {
                l.propertyChanged( i_ev );
            }
            catch( Throwable e )
            {
                //listener failures are ignored
            }
        }
    }

    public void updateBaseFilePath(String i_sNewPath)
    throws IOException
    {
        //do nothing
    }

    /**
     * Any exception from the loader is wrapped in NdDeploymentRuntimeException, so callers deal
     * with one unchecked type.
     */
    public void readResource(NdDynObjConfigLoader i_loader,NdDynObjObject i_sSrc)
   {
      try
      {
         i_loader.readResource( getDelegate() == null ? this : getDelegate(),i_sSrc );
      }
      catch(Exception i_x)
      {
         throw new NdDeploymentRuntimeException(i_x);
      }
   }

    /**
     * Follows the delegate chain to its end and writes that definition; failures are wrapped as in
     * readResource.
     */
    public NdDynObjObject writeResource(NdDynObjConfigWriter i_writer)
    {
        if( getDelegate() != null )
        {
            return getDelegate().writeResource( i_writer );
        }
        else
        {
            try
            {
                return i_writer.writeResource( this );
            }
            catch( Exception i_x )
            {
                throw new NdDeploymentRuntimeException( i_x );
            }
        }
    }

    /**
     * False for parentDefinition and promItemLocation whatever the defaults say; otherwise the
     * answer of uses, which is true when there are no defaults.
     */
    public boolean useInConfig(String i_sParam)
    {
        return (! PARENT_DEFINITION.equals( i_sParam )) && (! PROM_ITEM_LOCATION.equals( i_sParam )) && uses( i_sParam );
    }

    /**
     * Throws NdInvalidConfigPropertyException naming the property when useInConfig rejects it.
     */
    protected void checkPropIsUsed(String i_sParam)
    throws NdInvalidConfigPropertyException
    {
        if( ! useInConfig( i_sParam ) )
        {
            throw new NdInvalidConfigPropertyException( i_sParam );
        }
    }

    protected NdConfigDefinitionDefaults getDefaults()
    {
        return defaults;
    }

    public NdConfigDefaultsContext getDefaultsContext()
    {
        return defaultsContext;
    }

    protected void setDefaults(NdConfigDefinitionDefaults i_defaults)
    {
        defaults = i_defaults;
    }

    protected void setDefaultsContext(NdConfigDefaultsContext i_defaultContext)
    {
        defaultsContext = i_defaultContext;
    }

    protected NdConfigDefinition getDelegate()
    {
        return delegate;
    }

    /**
     * Checks the effective value, defaults included, through the defaults object; with no defaults
     * nothing is checked and nothing is thrown.
     */
    public void validate(String i_param)
    throws NdInvalidConfigPropertyException
    {
        NdConfigDefinitionDefaults v_defaults = getDefaults();

        if( v_defaults != null )
        {
            v_defaults.validate( i_param,get( i_param ),getDefaultsContext() );
        }
    }

    public String[] getValidValues(String i_param)
    {
        NdConfigDefinitionDefaults v_defaults = getDefaults();
        return v_defaults == null ? null : v_defaults.getValidValues( i_param,getDefaultsContext() );
    }

    /**
     * A null answer, whether from missing defaults or from the defaults themselves, counts as
     * required: only Boolean.FALSE makes this false.
     */
    public boolean requires(String i_param)
    {
        NdConfigDefinitionDefaults v_defaults = getDefaults();
        Boolean v_bRequires = v_defaults == null ? null : v_defaults.requiresValue( i_param,getDefaultsContext() );
        return v_bRequires == null || v_bRequires.booleanValue();
    }

    /**
     * Same rule as requires: only an explicit FALSE marks the property unused.
     */
    public boolean uses(String i_param)
    {
        NdConfigDefinitionDefaults v_defaults = getDefaults();
        Boolean v_bUses = v_defaults == null ? null : v_defaults.uses( i_param,getDefaultsContext() );
        return v_bUses == null || v_bUses.booleanValue();
    }

    /**
     * Looks up the schema element from fixed arguments and the subtype returned by getPromSubType.
     */
    public NdRomSchemaElement getSchemaElement(NdPromProject i_project)
    {
        return i_project.getRomConnectionContext().getSchemaManager().lookupSchemaElement(
                55, getPromSubType(), 1, 2 );
    }

    /**
     * Creates a named XML entity for this subtype, makes the item through the schema element's
     * factory, and only then saves this definition into the entity; an NdRomException from any
     * step reaches the caller.
     */
    public NdPromItem newItem(NdPromProject i_project)
    throws NdRomException
    {
        NdPromXmlEntity v_entity = NdPromXmlContentFactory.newXmlNamedEntityContent(
                i_project, 55, getPromSubType() );
        NdPromItem v_item = getSchemaElement( i_project ).getItemFactory().newItem( v_entity,i_project );
        new NdConfigDefinitionWriter().saveDefinition( v_entity,this,i_project );
        return v_item;
    }

    /**
     * Base subtype; subclasses return their own to pick the entity content and schema element.
     */
    public int getPromSubType()
    {
        return 0;
    }

    /**
     * Starts from a field-by-field copy, then gives the clone its own values map with the same
     * entries, its own deep clone of the delegate and no listeners, so edits and events on the
     * clone do not reach the original. The parent, defaults and defaults context stay shared.
     */
    public Object clone()
    throws CloneNotSupportedException
   {
      NdConfigDefinition v_cloned = (NdConfigDefinition)super.clone();

      v_cloned.values = new HashMap();

      if( delegate != null )
      {
          v_cloned.delegate = (NdConfigDefinition)delegate.clone();
      }

      v_cloned.listeners = new NdConfigPropertyChangeListener[0];
      v_cloned.values.putAll( values );

      return v_cloned;
   }

    /**
     * Exposes the parent link to the entity-node interface; getChildren reports no children.
     */
    public NdPromEntityNode getParent()
    {
        return this.getParentDefinition();
    }

    public NdPromEntityNode[] getChildren()
    {
        return NO_CHILDREN;
    }
}
