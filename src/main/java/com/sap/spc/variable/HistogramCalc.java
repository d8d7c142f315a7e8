package com.sap.spc.variable;

/**
 * Counts the values into histogram cells. The cells have equal width and span the values from the
 * smallest to the largest; the largest value falls in the last cell. Without a cell count the
 * number of cells follows Sturges' rule, 1 + log2(n) rounded up.
 */
public class HistogramCalc {

    private VarSamples samples;
    private boolean hasMissingValues;
    private BuildCellMethods buildCellMethod = BuildCellMethods.AutoBuild;
    private int numberCells;
    private HistogramCells cells = new HistogramCells();

    public void setSamples(VarSamples samples) {
        this.samples = samples;
    }

    /** True to leave out samples that are missing or excluded; values that are NaN always are. */
    public void setHasMissingValues(boolean hasMissingValues) {
        this.hasMissingValues = hasMissingValues;
    }

    /** The cell layout; AutoBuild is the only one. */
    public void setBuildCellMethod(BuildCellMethods buildCellMethod) {
        this.buildCellMethod = buildCellMethod;
    }

    public void setNumberCells(int numberCells) {
        this.numberCells = numberCells;
    }

    public HistogramCells getCells() {
        return cells;
    }

    public void calculate() {
        cells = new HistogramCells();
        int size = samples == null ? 0 : samples.size();
        double[] x = new double[size];
        int n = 0;
        for (int i = 0; i < size; i++) {
            VarSample sample = samples.getItem(i);
            if (!Double.isNaN(sample.getValue()) && (!hasMissingValues || sample.getInclude())) {
                x[n++] = sample.getValue();
            }
        }
        if (n == 0) {
            return;
        }
        double min = x[0];
        double max = x[0];
        for (int i = 1; i < n; i++) {
            min = Math.min(min, x[i]);
            max = Math.max(max, x[i]);
        }
        int count = numberCells > 0 ? numberCells : (int) Math.ceil(Math.log(n) / Math.log(2)) + 1;
        double width = (max - min) / count;
        if (width == 0) {
            count = 1;
        }
        for (int i = 0; i < count; i++) {
            cells.add(new HistogramCell(min + i * width, i == count - 1 ? max : min + (i + 1) * width));
        }
        for (int i = 0; i < n; i++) {
            int cell = width == 0 ? 0 : (int) ((x[i] - min) / width);
            cells.getItem(Math.min(cell, count - 1)).increment();
        }
    }
}
