package com.norvelin.skysafari;

/**
 * Utility class for managing lunar feature rendering settings
 * This provides a clean interface to control what lunar features are displayed
 */
public class LunarFeatureSettings {
    
    // Feature type bit flags
    public enum FeatureType {
        CRATERS(0x001, "Craters", "Impact craters"),
        MARIA(0x002, "Maria", "Dark plains (lunar seas)"),
        MONTES(0x004, "Montes", "Mountain ranges"),
        RIMAE(0x008, "Rimae", "Channels and rilles"),
        RUPES(0x010, "Rupes", "Cliffs and scarps"),
        DORSA(0x020, "Dorsa", "Wrinkle ridges"),
        LACUS(0x040, "Lacus", "Small dark plains (lakes)"),
        CATENAE(0x080, "Catenae", "Crater chains");
        
        public final int bit;
        public final String name;
        public final String description;
        
        FeatureType(int bit, String name, String description) {
            this.bit = bit;
            this.name = name;
            this.description = description;
        }
        
        public boolean isEnabled() {
            return SkyChart.getMoonOutlineEnabled(bit);
        }
        
        public void setEnabled(boolean enabled) {
            SkyChart.setMoonOutlineEnabled(bit, enabled);
        }
    }
    
    // Density levels for lunar feature rendering
    public enum DensityLevel {
        SPARSE(0.0f, 0.33f, "Sparse"),
        BALANCED(0.34f, 0.66f, "Balanced"),
        DENSE(0.67f, 1.0f, "Dense");
        
        public final float minValue;
        public final float maxValue;
        public final String displayName;
        
        DensityLevel(float min, float max, String name) {
            this.minValue = min;
            this.maxValue = max;
            this.displayName = name;
        }
        
        public static DensityLevel fromValue(float value) {
            if (value <= SPARSE.maxValue) return SPARSE;
            if (value <= BALANCED.maxValue) return BALANCED;
            return DENSE;
        }
        
        public float getMidpoint() {
            return (minValue + maxValue) / 2.0f;
        }
    }
    
    /**
     * Enable all feature types
     */
    public static void enableAllFeatureTypes() {
        int allFlags = 0;
        for (FeatureType type : FeatureType.values()) {
            allFlags |= type.bit;
        }
        SkyChart.setMoonOutlineTypes(allFlags);
    }
    
    /**
     * Disable all feature types
     */
    public static void disableAllFeatureTypes() {
        SkyChart.setMoonOutlineTypes(0);
    }
    
    /**
     * Set specific feature types using bit flags
     * @param featureFlags Bit flags of feature types to enable
     */
    public static void setEnabledFeatureTypes(int featureFlags) {
        SkyChart.setMoonOutlineTypes(featureFlags);
    }
    
    /**
     * Get currently enabled feature types as bit flags
     * @return Bit flags of enabled feature types
     */
    public static int getEnabledFeatureTypes() {
        return SkyChart.getMoonOutlineTypes();
    }
    
    /**
     * Set the density level to the midpoint of its range
     * @param level Desired density level
     */
    public static void setDensityLevel(DensityLevel level) {
        SkyChart.setLunarFeatureDensity(level.getMidpoint());
    }
    
    /**
     * Get the current density level
     * @return Current density level
     */
    public static DensityLevel getCurrentDensityLevel() {
        float density = SkyChart.getLunarFeatureDensity();
        return DensityLevel.fromValue(density);
    }
    
    /**
     * Enable or disable adaptive density
     * @param enabled true to enable adaptive density
     */
    public static void setAdaptiveDensityEnabled(boolean enabled) {
        SkyChart.setMoonFeatureAdaptiveEnabled(enabled);
    }
    
    /**
     * Check if adaptive density is enabled
     * @return true if adaptive density is enabled
     */
    public static boolean isAdaptiveDensityEnabled() {
        return SkyChart.getMoonFeatureAdaptiveEnabled();
    }
    
    /**
     * Get count of enabled feature types
     * @return Number of enabled feature types
     */
    public static int getEnabledFeatureCount() {
        int count = 0;
        for (FeatureType type : FeatureType.values()) {
            if (type.isEnabled()) count++;
        }
        return count;
    }
    
    /**
     * Get the display name of the current density level
     * @return Display name of the current density level
     */
    public static String getCurrentDensityLevelName() {
        return getCurrentDensityLevel().displayName;
    }
    
    public static String getCurrentDensityPercentage() {
        float density = SkyChart.getLunarFeatureDensity();
        return String.format("%.0f%%", density * 100);
    }
}
