/*
 * Helpers for the paths that WinFileDialog returns.
 */
class WinFileDialogTools {

  /**
   * The directory of a path: for a multi-selection "dir|name1|name2" the text before the first
   * '|', else everything up to and including the last separator ("" when there is none).
   */
  public static String getFilesDirectory(String path) {
    int i = path.indexOf('|');
    if (i != -1)
      return path.substring(0, i);
    return path.substring(0, path.lastIndexOf(java.io.File.separator) + 1);
  }
}
