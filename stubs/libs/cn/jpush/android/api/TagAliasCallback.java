// Stand-in for JPush's TagAliasCallback (not served by any registry): the result of setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
