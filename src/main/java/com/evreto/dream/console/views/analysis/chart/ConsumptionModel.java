/*
 * Turns a list of consumption records into chart points. Each record is paired, in list order,
 * with the category at the same position in the category range. The value plotted is either the
 * total or the per-area figure. The consumption type (N, P, K or other) picks the legend suffix
 * and the colour. When the model is compared, it gets a CMP_ name prefix and uses the alternate
 * colour set. setPerArea is the only later call that rebuilds the points, and it then calls
 * update().
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.ChartColors;
import com.evreto.server.core.data.Consumption;
import com.evreto.server.core.data.ConsumptionType;

import java.awt.Color;
import java.util.List;

/**
 * Artificial model for consumptions
 */
public class ConsumptionModel extends AnalysisChartModel
{
    private ID containerObjectId;

    private boolean isCompared;

    /**
     * Starts at 1 in the constructor and changes only through setNumberOfModels.
     */
    private int numberOfModels;

    private int modelIdx;

    ConsumptionType consumptionType;

    private Localizer i18n = Context.getBean(Localizer.class);

    private ID droppedObjectID;

    private boolean perArea;

    private List<Consumption> dataset;

    private CategoryRange<Step> range;

    public ConsumptionModel(final ID oid, final ID containerObjectID, final List<Consumption> dataset,
            final CategoryRange<Step> range, final boolean isCompared, final ConsumptionType consumptionType,
            final int modelIdx, final boolean perArea)
    {
        super(oid);
        this.isCompared = isCompared;
        this.numberOfModels = 1;
        this.modelIdx = modelIdx;
        this.consumptionType = consumptionType;
        this.perArea = perArea;
        this.dataset = dataset;
        this.range = range;
        // The CMP_ prefix keeps a compared model's name distinct from an uncompared model of the
        // same type and object.
        if (isCompared)
        {
            setName("CMP_" + consumptionType + "_" + oid);
        }
        else
        {
            setName(consumptionType + "_" + oid);
        }

        this.containerObjectId = containerObjectID;
        // Must run after dataset and range are assigned, because buildModelPoints reads both
        // fields.
        buildModelPoints();
    }

    public ID getContainerObjectId()
    {
        return containerObjectId;
    }

    public String getObjectDisplayString()
    {
        // Returns an empty string, not null, when the model has no container object.
        return containerObjectId != null ? Helper.id2dispay(containerObjectId, true) : "";
    }

    public ID getDroppedObjectID()
    {
        return droppedObjectID;
    }

    public void setDroppedObjectID(ID droppedObjectID)
    {
        this.droppedObjectID = droppedObjectID;
    }

    public boolean isCompared()
    {
        return isCompared;
    }

    public int getNumberOfModels()
    {
        return numberOfModels;
    }

    public void setNumberOfModels(int numberOfModels)
    {
        this.numberOfModels = numberOfModels;
    }

    public int getModelIdx()
    {
        return modelIdx;
    }

    @Override
    public String getModelName()
    {
        // Types other than N, P and K get the bare object name with no localized suffix.
        switch (consumptionType)
        {
            case N:
                return getModelObjectName() + i18n.getString("ConsumptionModel.modelNameSuffix.nitrogen");
            case P:
                return getModelObjectName() + i18n.getString("ConsumptionModel.modelNameSuffix.phosphorus");
            case K:
                return getModelObjectName() + i18n.getString("ConsumptionModel.modelNameSuffix.kalium");
            default:
                return getModelObjectName();
        }
    }

    public Color getModelObjectColor(final ChartColors colors)
    {
        switch (consumptionType)
        {
            case N:
                return (isCompared()) ? colors.getColorN2() : colors.getColorN();
            case P:
                return (isCompared()) ? colors.getColorP2() : colors.getColorP();
            case K:
                return (isCompared()) ? colors.getColorK2() : colors.getColorK();
            default:
                // Types other than N, P and K fall back to a per-object colour, with a separate
                // palette for compared models.
                return (isCompared()) ? colors.getColor2(getObjectId()) : colors.getColor(getObjectId());
        }
    }

    public boolean isNPK()
    {
        return consumptionType.isNPK();
    }

    public boolean isPerArea()
    {
        return perArea;
    }

    public void setPerArea(boolean perArea)
    {
        // Returns early when the flag is unchanged, so no rebuild and no update() are triggered.
        if (perArea == this.perArea)
        {
            return;
        }
        this.perArea = perArea;
        buildModelPoints();
        update();
    }

    private void buildModelPoints()
    {
        // Old points are cleared first so that a rebuild replaces the series instead of appending
        // to it.
        clearPoints();

        int position = 0;

        for (Consumption c : dataset)
        {
            List<Category<Step>> list = range.getCategoryValues();
            // Extra records beyond the category count are dropped. For example, 5 records against
            // 3 categories gives 3 points. With fewer records than categories, the trailing
            // categories get no point.
            if (position >= list.size())
            {
                break;
            }

            Category<Step> category = list.get(position);
            addPoint(category, getConsumptionValue(c, perArea));

            position++;
        }
    }

    private float getConsumptionValue(Consumption c, boolean perArea)
    {
        float value;
        if (perArea)
        {
            value = c.getValuePerArea();
        }
        else
        {
            value = c.getValue();
        }

        // Infinite or NaN values are plotted as 0 so that one bad record cannot break the series.
        if (Float.isInfinite(value) || Float.isNaN(value))
        {
            value = 0.0f;
        }

        // Rounded to the shared consumption precision from AnalysisHelper.
        return AnalysisHelper.round(value, AnalysisHelper.getConsumptionsPrecision());
    }
}
