/*
 * Starts the Spring Boot application with auto-configuration and a MyBatis mapper, then runs
 * insert, update, delete and select statements. The tests check which SQL lines, with values
 * written in, reach the output file and the console under different monitor settings. Each test
 * deletes its expected file first so lines from earlier runs don't count.
 */
package org.tornevex.mybatis.monitor;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class MybatisHandlerTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    @Mapper
    interface ItemMapper {
        /**
         * Columns list name before id, so the values must follow placeholder order rather than
         * argument order.
         */
        @Insert("insert into item values (#{name}, #{id})")
        void insert(int id, String name);

        @Update("update item set name = 'c' where id = #{id}")
        void update(int id);

        /**
         * The foreach produces one placeholder per list item, each bound through an additional
         * parameter.
         */
        @Delete("<script>delete from item where id in <foreach collection='list' item='i' open='(' separator=','"
                + " close=')'>#{i}</foreach></script>")
        void delete(List<Integer> ids);

        @Select("select name from item where id = #{id}")
        String select(int id);
    }

    @Test
    void recordsChanges() throws Exception {
        // With only out-path set, the file is expected under the out path, named by today's date
        // plus .sql.
        Path file = Path.of("target/sql/" + LocalDate.now() + ".sql");
        Files.deleteIfExists(file);
        try (var context = SpringApplication.run(Application.class, "--mybatis.monitor.out-path=target/sql")) {
            ItemMapper mapper = context.getBean(ItemMapper.class);
            // A value holding a question mark checks that it is not taken for the next
            // placeholder.
            mapper.insert(1, "a?b");
            mapper.update(1);
            mapper.delete(List.of(1, 2));
            mapper.select(1);
        }
        // The select is absent because only insert, update and delete are expected to be recorded
        // by default.
        assertThat(Files.readAllLines(file)).containsExactly("insert into item values ('a?b', 1);",
                "update item set name = 'c' where id = 1;", "delete from item where id in ( 1 , 2 );");
    }

    @Test
    void recordsSelectsToConsole(CapturedOutput output) throws Exception {
        // The pattern sql-%d{yyyyMMdd} is expected to give sql- followed by the date without
        // dashes, and no extension.
        Path file = Path.of("target/sql/sql-" + LocalDate.now().toString().replace("-", ""));
        Files.deleteIfExists(file);
        try (var context = SpringApplication.run(Application.class, "--mybatis.monitor.out-path=target/sql",
                "--mybatis.monitor.out-types=select", "--mybatis.monitor.console=true",
                "--mybatis.monitor.filename=sql-%d{yyyyMMdd}")) {
            ItemMapper mapper = context.getBean(ItemMapper.class);
            mapper.insert(1, "a");
            mapper.select(1);
        }
        String select = "select name from item where id = 1;";
        // The insert is absent because out-types is limited to select.
        assertThat(Files.readAllLines(file)).containsExactly(select);
        assertThat(output).contains(select);
    }

    @Test
    void isOffWithoutOutPath() {
        try (var context = SpringApplication.run(Application.class)) {
            // Without an out-path, no interceptor bean should be created at all.
            assertThat(context.getBeansOfType(MybatisHandler.class)).isEmpty();
        }
    }

}
