package com.quarilix.server.deploygen.persistence;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.dynobj.xml.NdXmlConfigurationWriter;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.template.engine.XmlContentWriter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

/**
 *
 *  An object to generate Ad-Hoc Deployer XML files from corresponding Java
 * objects. This is done effectively by NdXmlConfigurationWriter.save. This
 * class writes without the XML preamble.
 * */
public class NdConfigDefinitionWriter extends NdXmlConfigurationWriter {

    /**
     * With the preamble disabled, save returns only the element text. That text is what
     * saveDefinition writes into an entity's content section.
     */
    public NdConfigDefinitionWriter() {
        setWritePreambleEnabled( false );
    }

    /**
     * Generate an XML string from a descendent of NdConfigDefinition. The XML
     * string would be formatted for storage as an Ad-Hoc Deployer XML file.
     *
     * @param configDef Java deployment definition object.
     * @return        String of XML generated based on the given
     *                  definition.
     */
    public String saveConfigDefinition( NdConfigDefinition configDef ) {
        try {
            // The checked NdConfigurationException is rethrown as NdDeploymentRuntimeException.
            return save( configDef );
        } catch ( NdConfigurationException exception ) {
            throw new NdDeploymentRuntimeException( exception );
        }
    }

    /**
     * Write a descendent of NdConfigDefinition as XML into the given entity
     * and update the entity's name from the definition's "name" value.
     * This method should be used when saving to a folder, as it will
     * synchronize on the xmlEntity object, thereby making it safe to save it.
     *
     * @param xmlEntity       XMLEntity to write to.
     * @param configDef       Java deployment definition object.
     * @param promProject Project of the entity; not used.
     */
    public void saveDefinition( NdPromXmlEntity xmlEntity,
            NdConfigDefinition configDef, NdPromProject promProject ) {
        // Locking on the entity makes the content write and the rename one step for concurrent
        // saves of the same entity. Other code is excluded only if it also locks on the entity.
        synchronized ( xmlEntity ) {
            try {
                XmlContentWriter contentWriter = new XmlContentWriter();
                contentWriter.write( save( configDef ),
                        xmlEntity.getXmlContentSection() );
                // A definition with no "name" value leaves the entity's name untouched.
                String newName = configDef.get( "name" );
                if ( newName != null ) {
                    if ( xmlEntity instanceof NdPromNamedContent ) {
                        ( (NdPromNamedContent) xmlEntity )
                                .setNameContent( NdPromTextContentFactory
                                        .newTextContent( newName ) );
                    } else {
                        // An entity that is not NdPromNamedContent is renamed through its item's
                        // storage content, cast to NdPromTemplate. An entity without an item keeps
                        // its old name.
                        NdPromItem item = xmlEntity.getItem();
                        if ( item != null ) {
                            ( (NdPromTemplate) (Object) ( item
                                    .getItemStorageContent() ) )
                                    .setIdeName( newName );
                        }
                    }
                }
            } catch ( Exception e ) {
                // Any exception inside the block, including a ClassCastException from the cast
                // above, is reported with the CouldNotGenerateXmlElement message and the original
                // cause.
                throw new NdDeploymentRuntimeException( NdStrings
                        .getString( "CouldNotGenerateXmlElement" ), e );
            }
        }
    }

}
