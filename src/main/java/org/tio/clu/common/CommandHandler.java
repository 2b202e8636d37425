/*
 * Type-level annotation that ties a handler class to one Command via value().
 */
package org.tio.clu.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) // 注解会在class字节码文件中存在，在运行时可以通过反射获取到
@Target({ ElementType.TYPE }) // 定义注解的作用目标
public @interface CommandHandler {
	public Command value();
}
