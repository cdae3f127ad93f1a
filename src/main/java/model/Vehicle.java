/*
 * Its fields are public as well as reachable through accessors. The mixture ratio accessors read
 * and write the field named ratio.
 */
package model;

import java.util.Objects;

import entity.Entity;

/**
 * A vehicle: its name, its tank capacity in litres and the mixture ratio of its engine (1:ratio).
 */
public class Vehicle extends Entity {
    public String name;
    public double tankCapacity;
    public int ratio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTankCapacity() {
        return tankCapacity;
    }

    public void setTankCapacity(double tankCapacity) {
        this.tankCapacity = tankCapacity;
    }

    public int getMixtureRatio() {
        return ratio;
    }

    public void setMixtureRatio(int ratio) {
        this.ratio = ratio;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vehicle)) {
            return false;
        }
        Vehicle other = (Vehicle) o;
        // Every field, id included, takes part, so two vehicles with the same data but different
        // ids are not equal. Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0,
        // which matches the Double that hashCode boxes.
        return id == other.id && Objects.equals(name, other.name)
                && Double.compare(tankCapacity, other.tankCapacity) == 0 && ratio == other.ratio;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, tankCapacity, ratio);
    }
}
