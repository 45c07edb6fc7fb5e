package com.dalnelin.fixometer;

/**
 * The settings of one message database and its open connection. Equal settings give equal
 * objects, so server groups with the same settings share one connection.
 */
class JDBCInfo {
    private String url_;
    private String driver_;
    private String user_;
    private String password_;
    private java.sql.Connection connection_;
    // 2 = Oracle (DBServer writes its time bounds with TO_DATE), 0 = any other database
    int type;

    JDBCInfo(String url, String driver, String user, String password) {
        url_ = url;
        driver_ = driver;
        user_ = user;
        password_ = password;
        type = (url + " " + driver).toLowerCase().indexOf("oracle") >= 0 ? 2 : 0;
    }

    java.sql.Connection getConnection() {
        return connection_;
    }

    void setConnection(java.sql.Connection connection) {
        connection_ = connection;
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCInfo))
            return false;
        JDBCInfo other = (JDBCInfo) o;
        return java.util.Objects.equals(url_, other.url_) && java.util.Objects.equals(driver_, other.driver_)
                && java.util.Objects.equals(user_, other.user_) && java.util.Objects.equals(password_, other.password_);
    }

    public int hashCode() {
        return java.util.Objects.hash(url_, driver_, user_, password_);
    }
}
