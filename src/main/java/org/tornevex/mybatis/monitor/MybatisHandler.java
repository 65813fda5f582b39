/*
 * Intercepts MyBatis executor updates and queries. After each one runs, it rebuilds the SQL with
 * the bound parameter values written in, and records it when the statement's command type is among
 * the configured output types. intercept lets the statement run and then calls getSql, which
 * collapses whitespace and fills each placeholder in order, using getValue to turn each value into
 * a literal. Each recorded statement is appended to a file and can also be logged to the console.
 */
package org.tornevex.mybatis.monitor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.tornevex.mybatis.monitor.configuration.MybatisProperties;
import org.tornevex.utils.Logger;

@Intercepts({
        @Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }),
        @Signature(type = Executor.class, method = "query",
                args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }) })
public class MybatisHandler implements Interceptor {

    private final MybatisProperties properties;

    public MybatisHandler(MybatisProperties properties) {
        this.properties = properties;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Running the statement first means a failing statement throws before anything is
        // recorded, and the original result is returned unchanged.
        Object result = invocation.proceed();
        MappedStatement statement = (MappedStatement) invocation.getArgs()[0];
        // Command type names are lower-cased before the lookup, so INSERT matches an out-types
        // entry of "insert" and entries in another case never match.
        if (Arrays.asList(properties.getOutTypes()).contains(statement.getSqlCommandType().name().toLowerCase())) {
            String sql = getSql(statement, invocation.getArgs()[1]);
            // A fresh writer is opened, written and closed for every recorded statement, so no
            // writer state is kept between calls.
            new BaseWriter(properties.getOutPath(), properties.getFilename()).append(sql).append("\n").close();
            if (properties.getConsole()) {
                Logger.info("%s", sql);
            }
        }
        return result;
    }

    private String getSql(MappedStatement statement, Object parameter) {
        BoundSql boundSql = statement.getBoundSql(parameter);
        // Collapsing whitespace turns multi-line or script-built SQL into one line. For example,
        // the foreach output becomes "in ( ? , ? )".
        StringBuilder sql = new StringBuilder(boundSql.getSql().replaceAll("\\s+", " ").trim());
        int index = 0;
        for (ParameterMapping mapping : boundSql.getParameterMappings()) {
            String property = mapping.getProperty();
            // Values are resolved in this order: an additional parameter such as a foreach item
            // first, then the parameter itself when its type has its own handler (a single int),
            // otherwise the named property read from the parameter object or map.
            Object value = parameter;
            if (boundSql.hasAdditionalParameter(property)) {
                value = boundSql.getAdditionalParameter(property);
            } else if (parameter != null
                    && !statement.getConfiguration().getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
                value = statement.getConfiguration().newMetaObject(parameter).getValue(property);
            }
            String text = getValue(value);
            // Searching from index, not from the start, fills placeholders left to right in
            // mapping order.
            index = sql.indexOf("?", index);
            sql.replace(index, index + 1, text);
            // Past the value, so a "?" in it is not the next placeholder.
            index += text.length();
        }
        return sql.append(";").toString();
    }

    private String getValue(Object value) {
        // Nulls, numbers and booleans stay unquoted, so 1 stays 1 and null becomes null.
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Date) {
            // Dates are rendered as year-month-day hours:minutes:seconds and then quoted like any
            // other text value.
            value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        // Everything else is quoted through its string form, so a?b becomes 'a?b'.
        return "'" + value + "'";
    }

}
