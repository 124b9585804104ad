package com.quarilix.server.util.servlets.http.html;

import com.quarilix.util.NdBaseObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

/**
 * NOT A PUBLIC CLASS --- NdHtmlTemplate is the public interface.
 * Holds the text of an html template file and splits it into fragments as named
 * fragments are replaced with dynamic content. The file is read on the first
 * replacement and read again whenever its modification time changes, which
 * discards earlier replacements. Replaced fragments are indexed by name so that
 * a later replacement of the same name only updates its text.
 */

class HtmlTemplateBody {
  private String templatePath;
  private long lastModified;
  private String content;
  private Vector fragments;
  private Hashtable fragmentIndex;

  HtmlTemplateBody(String fileName) {
    templatePath = fileName;
    content = null;
    fragments = null;
  }

  /**
   * Content exists either as raw file text or as a fragment list.
   */
  private boolean hasContent() { return content != null || fragments != null; }

  /**
   * Never stale before the first load. Any change in modification time triggers a reload,
   * including the file disappearing.
   */
  private boolean isStale() {
    if (!hasContent()) { return false; }
    return new File(templatePath).lastModified() != lastModified;
  }

  private void clear() {
    if (fragments != null) {
      fragments.removeAllElements();
    }
    if (fragmentIndex != null) {
      fragmentIndex.clear();
    }
    fragments = null;
    fragmentIndex = null;
    content = null;
  }

  private void load() {
    clear();
    // The time is taken before reading, so a change made during the read causes another reload
    // later.
    lastModified = new File(templatePath).lastModified();
    BufferedReader input = null;
    try {
      input = new BufferedReader(new FileReader(new File(templatePath)));
      StringBuffer temp = new StringBuffer();
      String line;

      // readLine drops line terminators, and each line is re-terminated with "\n". CRLF files
      // therefore come out with LF, and a last line without a newline gains one.
      while ((line = input.readLine()) != null) {
        temp.append(line);
        temp.append("\n");
      }

      content = temp.toString();
    } catch (FileNotFoundException e) {
      // On failure the error page becomes the content, and the recorded time stays. There is no
      // retry until the file's time changes.
      content = NdStrings.format("ErrorPage", templatePath, templatePath, e) + "\n";
    } catch (IOException e) {
      content = NdStrings.format("ErrorPage", templatePath, templatePath, e) + "\n";
    } catch (RuntimeException e) {
      content = NdStrings.format("ErrorPage", templatePath, templatePath, e) + "\n";
    } finally {
      if (input != null) {
        try { input.close(); } catch (IOException e) { }
      }
    }
  }

  /**
   * Replaces a fragment of the html template with dynamically generated content.
   * @param fragmentName the name of a fragment to replace with the passed text.
   * @param text the text to replace the fragmentName fragment with.
   * @return <B>true</B> if replacement was successful, <b>false</b> if no replacement was made.
   */
  synchronized boolean replace(String fragmentName, String text) {
    NdBaseObject.advAssert(fragmentName != null);
    NdBaseObject.advAssert(text != null);
    // Loading happens only here. Replace and all output methods share this object's lock, so a
    // page is never written while it is being split.
    if (!hasContent() || isStale()) {
      load();
    }

    // A name that was already replaced only gets its text updated. Only its first occurrence was
    // ever split out.
    if (fragmentIndex != null) {
      Fragment fragment;
      if ((fragment = (Fragment)fragmentIndex.get(fragmentName)) != null) {
        fragment.setText(text);
        return true;
      }
    }

    if (fragments != null) {
      for (int i = 0; i < fragments.size(); i++) {
        Fragment fragment = (Fragment)fragments.elementAt(i);
        if (fragmentIndex != null && fragmentIndex.containsValue(fragment)) { continue; }
        String fragText = fragment.getText();
        int place = fragText.indexOf(fragmentName);
        if (place != -1) {
          String prefix = fragText.substring(0, place);
          String postfix = fragText.substring(place + fragmentName.length());

          // For example, splitting "ab$X$cd" on "$X$" gives "ab" at i, the named fragment at i+1
          // and "cd" at i+2. With an empty prefix, the named fragment takes slot i and the postfix
          // goes to i+1.
          if (prefix.length() > 0) {
            fragment = new Fragment(fragment);
            fragment.setText(prefix);
            fragments.setElementAt(fragment, i);
          }

          Fragment newFragment = new Fragment(fragmentName);
          newFragment.setText(text);
          if (prefix.length() > 0) {
            fragments.insertElementAt(newFragment, i+1);
          } else {
            fragments.setElementAt(newFragment, i);
          }

          if (postfix.length() > 0) {
            fragment = new Fragment(fragment);
            fragment.setText(postfix);
            if (prefix.length() > 0) {
              fragments.insertElementAt(fragment, i+2);
            } else {
              fragments.insertElementAt(fragment, i+1);
            }
          }

          if (fragmentIndex == null) { fragmentIndex = new Hashtable(); }
          fragmentIndex.put(fragmentName, newFragment);

          return true;
        }
      }
      return false;
    }

    // When no fragment list exists yet, this splits the raw text at the first occurrence into
    // prefix, named fragment and postfix. Empty pieces are omitted.
    int place = content.indexOf(fragmentName);
    if (place != -1) {
      if (fragments == null) { fragments = new Vector(); }
      String prefix = content.substring(0, place);
      String postfix = content.substring(place + fragmentName.length());
      if (prefix.length() > 0) {
        Fragment fragment = new Fragment();
        fragment.setText(prefix);
        fragments.addElement(fragment);
      }
      Fragment newFragment = new Fragment(fragmentName);
      newFragment.setText(text);
      fragments.addElement(newFragment);
      if (postfix.length() > 0) {
        Fragment fragment = new Fragment();
        fragment.setText(postfix);
        fragments.addElement(fragment);
      }
      if (fragmentIndex == null) { fragmentIndex = new Hashtable(); }
      fragmentIndex.put(fragmentName, newFragment);
      return true;
    }
    // none found!
    return false;
  }

  /**
   * write the entire content of our template files to the given output stream.
   * If any of the template fragments have not been replaced then they will be
   * written as the original string.
   * @param output the stream to write page on.
   * @exception IOException if there is a problem writing text to the given output stream.
   */
  synchronized void write(OutputStream output) throws IOException {
    // getBytes uses the platform default charset. Text never replaced is written as it was read.
    if (fragments != null) {
      for (int i = 0; i < fragments.size(); i++) {
        String text = ((Fragment)fragments.elementAt(i)).getText();
        if (text != null) {
          output.write(text.getBytes());
        }
      }
    } else {
      output.write(content.getBytes());
    }
  }

  /**
   * print the entire content of our template files to the given output stream.
   * If any of the template fragments have not been replaced then they will be
   * written as the original string.
   * @param output the stream to write page on.
   * @exception IOException if there is a problem writing text to the given output stream.
   */
  synchronized void print(ServletOutputStream output) throws IOException {
    if (fragments != null) {
      for (int i = 0; i < fragments.size(); i++) {
        output.print(((Fragment)fragments.elementAt(i)).getText());
      }
    } else {
      output.print(content);
    }
  }

  /**
   * print the entire content of our template files to the given output stream.
   * If any of the template fragments have not been replaced then they will be
   * written as the original string.
   * @param output the stream to write page on.
   */
  synchronized void print(PrintWriter output) {
    if (fragments != null) {
      for (int i = 0; i < fragments.size(); i++) {
        output.print(((Fragment)fragments.elementAt(i)).getText());
      }
    } else {
      output.print(content);
    }
  }
}
