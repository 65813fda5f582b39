/*
 * Registers a MybatisHandler built from the bound mybatis.monitor properties, but only when
 * mybatis.monitor.out-path is set. Without an output path, no handler bean exists.
 */
package org.tornevex.mybatis.monitor.configuration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.tornevex.mybatis.monitor.MybatisHandler;

@Configuration
@ConditionalOnProperty(prefix = "mybatis.monitor", name = "out-path")
@EnableConfigurationProperties(MybatisProperties.class)
public class MybatisConfiguration {

    private final MybatisProperties properties;

    public MybatisConfiguration(MybatisProperties properties) {
        this.properties = properties;
    }

    /**
     * The handler receives the same properties instance that Spring bound and injected through the
     * constructor.
     */
    @Bean
    public MybatisHandler handler() {
        return new MybatisHandler(this.properties);
    }

}
