// Stand-in for AndroidEventBus's @Subscriber: marks a one-parameter method (of any visibility) that
// receives the events posted with its tag whose type fits its parameter, on the thread its mode names.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

	String DEFAULT_TAG = "default_tag";

	String tag() default DEFAULT_TAG;

	ThreadMode mode() default ThreadMode.MAIN;
}
