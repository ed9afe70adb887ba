package com.datastax.data.exploration.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * The Spring configuration of the data exploration services: scans the package for its beans and
 * gives JobScheduler the Quartz scheduler it schedules the file cleanup on.
 */
@Configuration
@ComponentScan("com.datastax.data.exploration")
public class ExplorationConfig {

    @Bean
    public SchedulerFactoryBean schedulerFactoryBean() {
        return new SchedulerFactoryBean();
    }
}
