package support;

import java.util.Collections;
import java.util.List;

public final class SupportLists {
   public static final List DEFAULT_LIST = Collections.emptyList();
}
