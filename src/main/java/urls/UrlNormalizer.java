package urls;

public final class UrlNormalizer {
   public static String normalize(String url) {
      String trimmed = url.trim();
      return trimmed.contains("://") ? trimmed : "https://" + trimmed;
   }
}
