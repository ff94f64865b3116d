package unnamed;

/**
 * The image of an RSS channel.
 */
public class FeedImage
  {
  /**
   * Title of the image.
   */
  public String title;

  /**
   * URL of the image.
   */
  public String url;

  public String link;

  public int height;

  public int width;

  /**
   * Returns the title of this image.
   *
   * @return the title of this image.
   */
  public String getTitle()
    {
    return title;
    }

  /**
   * Returns the URL of this image.
   *
   * @return the URL of this image.
   */
  public String getUrl()
    {
    return url;
    }
  }
