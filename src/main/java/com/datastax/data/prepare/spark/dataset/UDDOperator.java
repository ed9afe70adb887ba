/*
 * Runs user code from an external jar as a pipeline step: the jar is loaded through a new class
 * loader on the driver and also added to Spark, then a named method of a named class is called on
 * a fresh instance with the input Dataset and the session's UDF registry. The result replaces the
 * Dataset only when it is a Dataset, and reflection failures are rethrown as CodedException with a
 * message per cause.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.data.prepare.util.CodedException;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;
import com.google.common.base.Strings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.UDFRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UDDOperator implements Operator {
    private static final Logger logger = LoggerFactory.getLogger(UDDOperator.class);

    @InsightComponent(name = "用户自定函数", type = "com.datastax.insight.dataprprocess.udd", description = "用户自定函数")
    public static <T> Dataset<T> udd(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                     @InsightComponentArg(name = "jar路径", description = "jar文件的路径", request = true) String jarPath,
                                     @InsightComponentArg(name = "全限定类名", description = "要调用的类名", request = true) String className,
                                     @InsightComponentArg(name = "方法名", description = "用户自定函数的入口，包含参数Dataset，SparkSession，返回处理过的Dataset", request = true) String methodName) {
        // Blank arguments and a missing jar file both return the input unchanged with only a log
        // entry, rather than failing the step.
        if (Strings.isNullOrEmpty(jarPath) | Strings.isNullOrEmpty(className) | Strings.isNullOrEmpty(methodName)) {
            logger.info("参数为空，返回原数据集");
            return data;
        }

        // Jar文件是否存在
        File file = new File(jarPath);
        if (!file.exists()) {
            logger.info("jar文件不存在");
            return data;
        }

        SparkSession session = SparkContextBuilder.getSession();

        // jar加载到classloader: a loader of its own on the driver, and the jar added to Spark so
        // that tasks can load its classes too
        String path = "file:" + jarPath;
        try {
            URL url = new URL(path);
            // The parent is this class's loader, so the user class resolves Dataset and other
            // shared types to the same classes the caller uses, which the Method lookup below
            // depends on.
            URLClassLoader urlClassLoader = new URLClassLoader(new URL[]{url}, UDDOperator.class.getClassLoader());
            // addJar lets executors load classes from the jar too, so UDFs or closures from the
            // user class work inside tasks.
            session.sparkContext().addJar(jarPath);


            // 加载用户指定的类与方法
            Class<?> clazz = urlClassLoader.loadClass(className);
            // The signature must be exactly (Dataset, UDFRegistration); a private method is found,
            // but invoke then fails with IllegalAccessException.
            Method method = clazz.getDeclaredMethod(methodName, Dataset.class, UDFRegistration.class);
            // An accessible no-argument constructor is required, since an instance is created even
            // when the method is static.
            Object obj = clazz.newInstance();
            Object result = method.invoke(obj, data, session.udf()); // obj 类的实例对象，result 返回值
            if (result instanceof Dataset) {  // 返回的类型为Dataset，即可在后续节点中使用
                data = (Dataset<T>) result;
            } else {
                logger.info("方法返回类型不等于 Dataset");
            }
        } catch (NoSuchMethodException e) {
            logger.error("方法不存在");
            throw new CodedException("UDDOperator--方法不存在", e);
        } catch (MalformedURLException e) {
            throw new CodedException("UDDOperator--jar路径错误", e);
        } catch (IllegalAccessException e) {
            throw new CodedException("UDDOperator--方法不可访问", e);
        } catch (InvocationTargetException e) {
            // The user's own exception is unwrapped from the reflection wrapper, so the cause
            // reported is the one their method threw.
            throw new CodedException("UDDOperator--用户自定函数执行失败", e.getCause());
        } catch (ClassNotFoundException e) {
            logger.error("类不存在");
            throw new CodedException("UDDOperator--类不存在", e);
        } catch (InstantiationException e) {
            throw new CodedException("UDDOperator--类不能实例化", e);
        }


        return data;
    }
}
