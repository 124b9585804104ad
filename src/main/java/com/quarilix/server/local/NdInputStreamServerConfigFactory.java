package com.quarilix.server.local;

import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
  * Reify server config tree from input stream.
  */

public class NdInputStreamServerConfigFactory
   extends NdStringBufferServerConfigFactory
{
   /**
    * Reify with a stream-encoding and replacement arguments.
    * @param aInputStream byte stream containing the XML
    * @param aCharSet String denoting the character set encoding
    * @param aArgs array of replacement arguments
    */

   public NdInputStreamServerConfigFactory (final InputStream aInputStream,
      final Object [] aArgs, final String aCharSet)
         throws IOException
   {
      // Note the argument order, which is arguments first and then the charset. The stream is read
      // fully before the superclass sees any text.
      super (readStream (aInputStream, aCharSet), aArgs);
   }


   /**
    * Reify with a stream-encoding.
    * @param aInputStream byte stream containing the XML
    * @param aCharSet String denoting the character set encoding
    */

   public NdInputStreamServerConfigFactory (final InputStream aInputStream,
      final String aCharSet)
         throws IOException
   {
      super (readStream (aInputStream, aCharSet));
   }


   /**
    * Reify with replacement arguments and UTF8 encoding.
    * @param aInputStream byte stream containing the XML
    * @param aArgs array of replacement arguments
    */

   public NdInputStreamServerConfigFactory (final InputStream aInputStream,
      final Object [] aArgs)
         throws IOException
   {
      // "UTF8" is the Java name for UTF-8.
      this (aInputStream, aArgs, "UTF8");
   }


   /**
    * Reify with UTF8 encoding.
    * @param aInputStream byte stream containing the XML
    */

   public NdInputStreamServerConfigFactory (final InputStream aInputStream)
         throws IOException
   {
      this (aInputStream, "UTF8");
   }


   /**
    * Read the stream until EOF, decoding it with aCharSet, and close it.
    */

   private static StringBuffer readStream (final InputStream aInputStream, final String aCharSet)
         throws IOException
   {
      Reader mReader = null;

      try
      {
         // An unknown charset name throws UnsupportedEncodingException, which is an IOException,
         // before any reading starts.
         mReader = new InputStreamReader (aInputStream, aCharSet);
         String mBuffer = NdIOUtil.readAllCharsToString (mReader);
         return new StringBuffer (mBuffer);
      }
      finally
      {
         if (mReader != null)
            mReader.close ();
      }
   }

}
