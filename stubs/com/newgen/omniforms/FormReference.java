// Stand-in for the form engine's FormReference, which is not here: the form keeps each control's
// value, visibility, caption, left, width and colour; its data source is the workitem's database,
// an embedded H2 one created from otp_schema.sql.
package com.newgen.omniforms;

import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormReference {

    static final String DATABASE = "jdbc:h2:mem:workitems;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:otp_schema.sql'";

    static class Control {
        String value;
        boolean visible = true;
        String caption;
        int left;
        int width;
        Color color = Color.BLACK;
    }

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private Control control(String name) {
        return controls.computeIfAbsent(name, n -> new Control());
    }

    public void layout(String name, int left, int width) {
        control(name).left = left;
        control(name).width = width;
    }

    public String getNGValue(String name) {
        return control(name).value;
    }

    public void setNGValue(String name, String value) {
        control(name).value = value;
    }

    public void clear(String name) {
        control(name).value = "";
    }

    public boolean isVisible(String name) {
        return controls.containsKey(name) && control(name).visible;
    }

    public void setVisible(String name, boolean visible) {
        control(name).visible = visible;
    }

    public String getCaption(String name) {
        return control(name).caption;
    }

    public void setCaption(String name, String caption) {
        control(name).caption = caption;
    }

    public int getLeft(String name) {
        return control(name).left;
    }

    public void setLeft(String name, int left) {
        control(name).left = left;
    }

    public int getWidth(String name) {
        return control(name).width;
    }

    public Color getColor(String name) {
        return control(name).color;
    }

    public void setColor(String name, Color color) {
        control(name).color = color;
    }

    public void setNGForeColor(String name, Color color) {
        control(name).color = color;
    }

    /** Prints each control's value, visibility, caption, left and colour. */
    public void print() {
        controls.forEach((name, c) -> System.out.printf("  %-12s value=%s visible=%s caption=%s left=%d color=#%06x%n",
                name, c.value, c.visible, c.caption, c.left, c.color.getRGB() & 0xffffff));
    }

    public int saveDataIntoDataSource(String query) {
        return update(query);
    }

    public void insertRow(String table, String processInstanceId) {
        update("INSERT INTO " + table + " (ProcessInstanceId) VALUES (?)", processInstanceId);
    }

    private int update(String sql, String... params) {
        try (Connection c = DriverManager.getConnection(DATABASE); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setString(i + 1, params[i]);
            }
            return s.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public List<List<String>> getDataFromDataSource(String query) {
        List<List<String>> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(DATABASE); ResultSet r = c.createStatement().executeQuery(query)) {
            while (r.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                    row.add(r.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows;
    }
}
