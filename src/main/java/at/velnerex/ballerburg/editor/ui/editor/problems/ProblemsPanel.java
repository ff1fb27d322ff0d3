/*
 * Shows problems in a read-only, sortable two-column table: each row has a severity, drawn as an
 * icon, and a text. Callers replace the whole list through setProblems, which refills the model.
 * actualizeText reapplies the localized border title and column headers. Resetting the headers
 * rebuilds the table columns, so configureSeverityColumn must run afterwards, and the method does
 * this. The custom row sorter lets a third header click put the rows back in list order.
 */
package at.velnerex.ballerburg.editor.ui.editor.problems;

import hgb.gui.HGBaseGuiTools;
import hgb.gui.HGBasePanel;
import hgb.lib.HGBaseText;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public final class ProblemsPanel extends HGBasePanel {

    private final ProblemTableModel tableModel = new ProblemTableModel();
    private final JTable table = new JTable(tableModel);
    private final transient Icon errorIcon = HGBaseGuiTools.loadImage("/gfx/error.png");
    private final transient Icon warningIcon = HGBaseGuiTools.loadImage("/gfx/warning.png");

    public ProblemsPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(HGBaseText.getText("problems.title")));

        table.setShowGrid(false);
        // Keeps the look-and-feel row height when it is already above 22 pixels, so this line can
        // raise the height but never lower it.
        table.setRowHeight(Math.max(table.getRowHeight(), 22));
        table.setFillsViewportHeight(true);
        // The sorter must be installed before the severity column is configured, so both apply to
        // the same columns of the model.
        table.setRowSorter(new ProblemTableRowSorter(tableModel));
        configureSeverityColumn();

        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setProblems(List<Problem> problems) {
        tableModel.setProblems(problems);
    }

    @Override
    public void actualizeText() {
        setBorder(BorderFactory.createTitledBorder(HGBaseText.getText("problems.title")));
        // Replacing the identifiers fires a structure change. With the table's default automatic
        // column creation, this rebuilds the column objects and drops the width and renderer set
        // earlier, and the next line restores them.
        tableModel.setColumnIdentifiers(new Object[] {HGBaseText.getText("problems.type"),
            HGBaseText.getText("problems.description")});
        configureSeverityColumn();
    }

    private void configureSeverityColumn() {
        // Holds the severity column to 28 pixels, just enough for the icon, so the description
        // column gets the remaining width.
        table.getColumnModel().getColumn(0).setPreferredWidth(28);
        table.getColumnModel().getColumn(0).setMaxWidth(28);
        table.getColumnModel().getColumn(0).setCellRenderer(new SeverityCellRenderer());
    }

    public record Problem(ProblemSeverity severity, String text) {}

    public enum ProblemSeverity {
        ERROR, WARNING
    }

    private final class SeverityCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean focused, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            // Compares by identity: only ERROR gets the error icon, and every other value, WARNING
            // included, gets the warning icon.
            label.setIcon(value == ProblemSeverity.ERROR ? errorIcon : warningIcon);
            // Clears the text that the default renderer took from the enum's name, so only the
            // icon shows while the tooltip carries the localized word.
            label.setText("");
            label.setToolTipText(HGBaseText.getText(value == ProblemSeverity.ERROR ? "problems.error"
                : "problems.warning"));
            return label;
        }
    }

    private static final class ProblemTableModel extends DefaultTableModel {

        /**
         * Starts with no rows and two localized headers: column 0 holds the severity and column 1
         * holds the text.
         */
        ProblemTableModel() {
            super(new Object[0][], new Object[] {HGBaseText.getText("problems.type"),
                HGBaseText.getText("problems.description")});
        }

        void setProblems(List<Problem> problems) {
            // Drops all existing rows first, so each call replaces the list; an empty list leaves
            // an empty table.
            setRowCount(0);
            for (Problem problem : problems) {
                addRow(new Object[] {problem.severity(), problem.text()});
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * Changes the default sort cycle to ascending, descending, unsorted. The model reports its
     * columns as Object, so severity sorts by the enum name's text, and ERROR rows come before
     * WARNING rows in ascending order.
     */
    private static final class ProblemTableRowSorter extends TableRowSorter<ProblemTableModel> {

        ProblemTableRowSorter(ProblemTableModel model) {
            super(model);
        }

        @Override
        public void toggleSortOrder(int column) {
            List<? extends RowSorter.SortKey> sortKeys = getSortKeys();
            // When the clicked column is already the primary key in descending order, this clears
            // all keys instead of flipping back to ascending, so rows return to the order they
            // were given to setProblems.
            if (!sortKeys.isEmpty()
                && sortKeys.getFirst().getColumn() == column
                && sortKeys.getFirst().getSortOrder() == SortOrder.DESCENDING) {
                setSortKeys(List.of());
                return;
            }

            super.toggleSortOrder(column);
        }
    }
}
