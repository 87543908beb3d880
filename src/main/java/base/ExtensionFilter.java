package base;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that lists folders and the files whose names end in one of the given
 * endings, such as ".png". It only filters the listing; the chosen path is left as it is.
 */
class ExtensionFilter extends FileFilter {

  private String description;

  private String[] extensions;

  public ExtensionFilter(String description, String[] extensions) {
    this.description = description;
    this.extensions = extensions;
  }

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    for (int i = 0; i < extensions.length; i++) {
      if (f.getName().endsWith(extensions[i])) return true;
    }
    return false;
  }

  @Override
  public String getDescription() {
    return description;
  }
}
