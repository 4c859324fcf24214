/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.knowledge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an input or output that holds folder ids. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FolderDataType {
}
