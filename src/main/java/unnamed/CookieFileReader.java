/*
 * Reads cookies from a tab-separated text file once, inside the constructor, and keeps them in an
 * array that getCookies hands out as a copy. Each line that is not blank and does not start with #
 * is read as domain, an unused flag, path, secure flag, expiry in seconds, name and an optional
 * value. A line that fails to parse is dropped without error, while a failure to open or read the
 * file reaches the caller as an IOException.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Cookie;

public class CookieFileReader {
  /**
   * Starts empty, so a file with no valid lines leaves getCookies returning an empty array.
   */
  private Cookie[] cookies = new Cookie[0];

  public Cookie[] getCookies() {
    return cookies.clone();
  }

  public CookieFileReader(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("file cannot be null.");
    }
    load(file);
  }

  /**
   * Loads cookies from a tab-separated cookie file.
   *
   * @param f the cookie file.
   */
  private void load(File f) throws IOException {
    LineNumberReader reader = null;
    try {
      reader = new LineNumberReader(new FileReader(f));
      String line;
      List cookieList = new ArrayList();
      String domain, path, name, value;
      boolean secure;
      Date expiry;
      while ((line = reader.readLine()) != null) {
        try {
          line = line.trim();
          if ((line.length() == 0) || line.startsWith("#")) {
            // comment line. ignore.
            continue;
          }
          StringTokenizer st = new StringTokenizer(line, "\t");
          domain = st.nextToken();
          // The domain-wide flag is read but not used.
          st.nextToken();
          path = st.nextToken();
          secure = Boolean.valueOf(st.nextToken()).booleanValue();
          // The file holds seconds and Date takes milliseconds, so a field of 60 becomes 60000 ms
          // after the epoch.
          expiry = new Date(Long.parseLong(st.nextToken()) * 1000);
          name = st.nextToken();
          value = "";
          // A line with only six fields still makes a cookie, with an empty value.
          if (st.hasMoreTokens()) {
            value = st.nextToken();
          }

          Cookie c = new Cookie(domain, name, value, path, expiry, secure);
          cookieList.add(c);
        } catch (Exception ex) {
          // ignore. only add valid cookies.
        }
      }
      // The field is replaced only after every line is read.
      cookies = (Cookie[])cookieList.toArray(new Cookie[cookieList.size()]);
    } finally {
      StreamUtils.close(reader);
    }
  }
}
