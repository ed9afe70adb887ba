/*
 * Logs any Throwable that leaves a controller, then rethrows the same object so Spring's normal
 * error handling still decides the response.
 */
package com.datastax.data.exploration.config;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class GlobalExceptionHandler {

    private Logger logger = LogManager.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(value = Throwable.class)
    public void exceptionHandler(Throwable e) throws Throwable {
        logger.error(e.getMessage(), e);
        throw e;
    }
}
