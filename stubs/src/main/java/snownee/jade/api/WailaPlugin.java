// Stand-in for Jade's snownee.jade.api.WailaPlugin (Jade can't be had here).
package snownee.jade.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a Jade plugin class; snownee.jade.Jade.load registers it. */
@Retention(RetentionPolicy.RUNTIME)
public @interface WailaPlugin {
}
