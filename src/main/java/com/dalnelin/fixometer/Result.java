package com.dalnelin.fixometer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One query's open ResultSet together with the Statement that produced it; whoever reads the rows
 * closes both.
 */
class Result {
    private Statement stmt_;
    private ResultSet rs_;

    Result(Statement stmt, ResultSet rs) {
        stmt_ = stmt;
        rs_ = rs;
    }

    ResultSet getResultSet() {
        return rs_;
    }

    void close() throws SQLException {
        try {
            rs_.close();
        } finally {
            stmt_.close();
        }
    }
}
