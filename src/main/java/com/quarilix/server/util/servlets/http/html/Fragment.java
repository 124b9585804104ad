package com.quarilix.server.util.servlets.http.html;

/**
 * Class used to represent template fragments. These fragments may be either template body text fragments
 * that will not be replaced or fragments which represent template variables that may
 * be dynamically replaced by code.
 *
 */

class Fragment {
  /**
   * name is null for plain template text and set for replaced fragments. text stays null until
   * set.
   */
  private String text;
  private String name;

  Fragment(String name, String text) {
    this.name = name;
    this.text = text;
  }

  Fragment() {
    this(null, null);
  }

  Fragment(String name) {
    this(name, null);
  }

  /**
   * The copy keeps the name, so a piece split off keeps the original's name.
   */
  Fragment(Fragment other) {
    this(other.name, other.text);
  }

  String getText() { return text; }
  void setText(String text) {
    this.text = text;
  }
}
