package com.dalnelin.fixometer;

/**
 * A query on one database; equal pairs are run only once per search.
 */
class JDBCInfoQuery {
    private JDBCInfo jdbcInfo_;
    private String query_;

    JDBCInfoQuery(JDBCInfo jdbcInfo, String query) {
        jdbcInfo_ = jdbcInfo;
        query_ = query;
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCInfoQuery))
            return false;
        JDBCInfoQuery other = (JDBCInfoQuery) o;
        return jdbcInfo_.equals(other.jdbcInfo_) && query_.equals(other.query_);
    }

    public int hashCode() {
        return jdbcInfo_.hashCode() * 31 + query_.hashCode();
    }
}
