/*
 * Adds an environment manager to a configuration definition and sends events from every node of a
 * delegate and parent chain up to one managing definition. The manager comes from the constructor,
 * from copyFrom or from the loader, and reading sets it before the base read runs. Cloning goes
 * through a full save to text and reload instead of the base field copy.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionWriter;

import java.io.IOException;

public abstract class NdDeploymentConfigDefinition
   extends NdConfigDefinition
{
   private NdDeploymentEnvironmentMgr environmentMgr;

   protected NdDeploymentConfigDefinition()
   {
      this( null,null,null );
   }

   protected NdDeploymentConfigDefinition(NdDeploymentEnvironmentMgr i_environmentMgr,NdDeploymentConfigDefinition i_parentDef,NdDeploymentConfigDefinition i_delegate)
   {
      super( i_parentDef,i_delegate );
      environmentMgr = i_environmentMgr;
   }

   public abstract void accept( NdConfigDefinitionVisitor i_visitor )
   throws NdConfigurationException;

   public void setDeploymentEnvironmentMgr( NdDeploymentEnvironmentMgr i_environmentMgr )
   {
      environmentMgr = i_environmentMgr;
   }

   /**
    * The manager is copied only when the source is also a deployment definition; any other source
    * leaves it unchanged.
    */
   public void copyFrom( NdConfigDefinition i_defSrc )
   throws NdConfigurationException
   {
      super.copyFrom( i_defSrc );
      if( i_defSrc instanceof NdDeploymentConfigDefinition )
      {
         environmentMgr = ((NdDeploymentConfigDefinition)i_defSrc).getEnvironmentMgr();
      }
   }

   public void updateBaseFilePath( String i_sNewBaseFilePath )
   throws IOException
   {
   //do nothing
   }

    /**
     * Assumes the loader is an NdConfigDefinitionLoader; any other loader fails the cast, and that
     * failure, like any error in the base read, comes out as NdDeploymentRuntimeException.
     */
    public void readResource(NdDynObjConfigLoader i_reader,NdDynObjObject i_entity)
   {
      try
      {
         initResource( ((NdConfigDefinitionLoader) i_reader).getEnvironmentMgr() );
         super.readResource( i_reader,i_entity );
      }
      catch(Exception i_x)
      {
         throw new NdDeploymentRuntimeException(i_x);
      }
   }

    protected void initResource(NdDeploymentEnvironmentMgr i_environmentMgr)
   {
      environmentMgr = i_environmentMgr;
   }

    public NdDeploymentEnvironmentMgr getEnvironmentMgr()
   {
      return environmentMgr;
   }

    /**
     * The clone is rebuilt from serialized text, so it carries none of this object's listeners,
     * and it is then given this definition's manager explicitly.
     */
    public Object clone()
   throws CloneNotSupportedException
   {
      String v_sSerializedDef = new NdConfigDefinitionWriter().saveConfigDefinition( this );
      NdConfigDefinition v_clonedDef = new NdConfigDefinitionLoader( getEnvironmentMgr() ).loadConfigDefinition( v_sSerializedDef );

      ((NdDeploymentConfigDefinition)v_clonedDef).setDeploymentEnvironmentMgr( getEnvironmentMgr() );
      return v_clonedDef;
   }

    /**
     * Prefers the delegate's answer, then climbs to the parent, so a listener added on a child is
     * stored at the top of its chain, and a change made on any node of that chain fires that top
     * node's listeners.
     */
    protected synchronized NdConfigDefinition getEventManagingDefinition()
    {
        if( getDelegate() != null )
        {
            return getDelegate().getEventManagingDefinition();
        }
        else if( getParentDefinition() != null )
        {
            return getParentDefinition().getEventManagingDefinition();
        }
        else
        {
            return this;
        }
    }

}
