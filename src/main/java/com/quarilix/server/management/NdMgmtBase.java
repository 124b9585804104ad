package com.quarilix.server.management;

import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

/**
 * NdMgmtBean implementation. <p>Implements most functionality.
 * Provides a final implementation of getPublisher() on behalf
 * of the Management Bean; the publisher is created lazily by the
 * NdMgmtBeanPublisherFactory.</p>
 *
 * @see NdMgmtBeanPublisher
 *
 */
public abstract class NdMgmtBase implements NdMgmtBean
  {

  /**
   * Create a Management Bean Part.
   *
   * @param pPublisherFactory the NdMgmtBeanPublisherFactory
   *        that will be used to create an MBeanPublisher.
   */
  public NdMgmtBase( NdMgmtBeanPublisherFactory pPublisherFactory )
    {
    // Held as final; the factory cannot be replaced after construction.
    publisherFactory = pPublisherFactory;
    }

  /**
   * Get the Management Server Object with which this Management
   * Bean is to be registered.
   *
   * @see NdMgmtBeanPublisherServer
   */
  @Override
  public abstract NdMgmtBeanPublisherServer getPublisherServer();

  /**
   * Get the Management Bean Publisher for this Management Bean,
   * creating it from the publisher factory on first use.
   */
  @Override
  public final NdMgmtBeanPublisher getPublisher()
    {
    // The publisher is created on first use rather than in the constructor, so the factory
    // receives a fully constructed subclass. The method is final, so subclasses cannot bypass this
    // cache.
    if ( publisher == null )
      {
      publisher = getPublisherFactory().newNdMgmtBeanPublisher( this );
      }

    return publisher;
    }

  /**
   * This method is called to publish the Management Bean after it has been
   * created.
   *
   * @see NdMgmtBeanPublisher#publish
   */
  @Override
  public void publish()
    {
    getPublisher().publish();
    }

  /**
   * Unpublishes the Management Bean through its publisher.
   *
   * @see NdMgmtBeanPublisher#unpublish
   */
  @Override
  public void dispose()
    {
    // Unpublishes but keeps the cached publisher, so a later publish() reuses it.
    getPublisher().unpublish();
    }

  /**
   * Get the full name of the Management Bean Instance from its publisher.
   */
  @Override
  public String getFullName()
    {
    // Creates the publisher if it does not exist yet.
    return getPublisher().getFullName();
    }

  /**
   * Get the Bean Name Part of this Management Bean.
   */
  @Override
  public abstract String getBeanName();

  /**
   * Get the factory that is used to create the publisher of this
   * Management Bean.
   */
  protected NdMgmtBeanPublisherFactory getPublisherFactory()
    {return publisherFactory;}



  /** Publisher of this Management Bean. */
  private NdMgmtBeanPublisher publisher;

  /** Factory for the Management Bean Publisher for this Management Bean.   */
  private final NdMgmtBeanPublisherFactory publisherFactory;


  }
