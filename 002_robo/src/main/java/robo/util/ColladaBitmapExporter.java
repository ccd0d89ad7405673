/*
 * Turns a TileMap's text rendering into a COLLADA 1.4.1 scene in which every cell equal to a
 * chosen character becomes a cube. patch walks the rows of tileMap.toString(), formats one cube
 * node per matching cell through cubeTemplate, then splices those nodes and a timestamp into
 * fileTemplate. fileTemplate holds the fixed parts of the scene: one shared cube mesh, its
 * material, a point light and a camera. Both templates are final strings, and patch keeps no state
 * between calls, so one instance can export any number of maps.
 */
package robo.util;

import java.util.Date;
import java.util.Locale;

import robo.ApplicationInfo;
import robo.world.TileMap;

/**
 * Holds only the two format templates; all the work happens in patch.
 */
public class ColladaBitmapExporter {

    /**
     * Format string with two slots. %1$s is used twice so the created and modified stamps always
     * carry the same text, and %2$s is where the cube nodes go, ahead of the Lamp and Camera
     * nodes. The mesh has 8 corners at plus or minus 1 on each axis, so every cube is 2 units
     * wide. The normals array uses the same corner order and offset 0, so each corner's normal
     * points diagonally outward, for example (0.5, 0.5, -0.5) for corner 0. The polylist lists 6
     * quads, which makes 24 indices. A literal percent sign added here would be read by
     * String.format as a format specifier.
     */
    private final String fileTemplate = 
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n" +
        "  <asset>\n" +
        "    <contributor>" + ApplicationInfo.NAME + " " + ApplicationInfo.VERSION_LONG + "</contributor>\n" +
        "    <created>%1$s</created>\n" +
        "    <modified>%1$s</modified>\n" +
        "    <unit name=\"centimeter\" meter=\"0.01\"/>\n" +
        "    <up_axis>Z_UP</up_axis>\n" +
        "  </asset>\n" +
        "  <library_cameras>\n" +
        "    <camera id=\"Camera\" name=\"Camera\">\n" +
        "      <optics>\n" +
        "        <technique_common>\n" +
        "          <perspective>\n" +
        "            <xfov>1</xfov>\n" +
        "            <aspect_ratio>0.1</aspect_ratio>\n" +
        "            <znear>0.1</znear>\n" +
        "            <zfar>100</zfar>\n" +
        "          </perspective>\n" +
        "        </technique_common>\n" +
        "      </optics>\n" +
        "    </camera>\n" +
        "  </library_cameras>\n" +
        "  <library_lights>\n" +
        "    <light id=\"Lamp\" name=\"Lamp\">\n" +
        "      <technique_common>\n" +
        "        <point>\n" +
        "          <color>1 1 1</color>\n" +
        "          <constant_attenuation>1</constant_attenuation>\n" +
        "          <linear_attenuation>0</linear_attenuation>\n" +
        "          <quadratic_attenuation>1</quadratic_attenuation>\n" +
        "        </point>\n" +
        "      </technique_common>\n" +
        "    </light>\n" +
        "  </library_lights>\n" +
        "  <library_images/>\n" +
        "  <library_effects>\n" +
        "    <effect id=\"Material-effect\">\n" +
        "      <profile_COMMON>\n" +
        "        <technique sid=\"common\">\n" +
        "          <lambert>\n" +
        "            <emission>\n" +
        "              <color>0 0 0 1</color>\n" +
        "            </emission>\n" +
        "            <ambient>\n" +
        "              <color>0 0 0 1</color>\n" +
        "            </ambient>\n" +
        "            <diffuse>\n" +
        "              <color>0.8 0.8 0.8 1</color>\n" +
        "            </diffuse>\n" +
        "            <reflective>\n" +
        "              <color>0 0 0 1</color>\n" +
        "            </reflective>\n" +
        "            <reflectivity>\n" +
        "              <float>0</float>\n" +
        "            </reflectivity>\n" +
        "            <transparent>\n" +
        "              <color>0 0 0 1</color>\n" +
        "            </transparent>\n" +
        "            <transparency>\n" +
        "              <float>1</float>\n" +
        "            </transparency>\n" +
        "            <index_of_refraction>\n" +
        "              <float>1</float>\n" +
        "            </index_of_refraction>\n" +
        "          </lambert>\n" +
        "        </technique>\n" +
        "      </profile_COMMON>\n" +
        "    </effect>\n" +
        "  </library_effects>\n" +
        "  <library_materials>\n" +
        "    <material id=\"Material\">\n" +
        "      <instance_effect url=\"#Material-effect\"/>\n" +
        "    </material>\n" +
        "  </library_materials>\n" +
        "  <library_geometries>\n" +
        "    <geometry id=\"Cube-mesh\">\n" +
        "      <mesh>\n" +
        "        <source id=\"Cube-mesh-positions\">\n" +
        "          <float_array id=\"Cube-mesh-positions-array\" count=\"24\">1 1 -1 1 -1 -1 -1 -1 -1 -1 1 -1 1 1 1 1 -1 1 -1 -1 1 -1 1 1</float_array>\n" +
        "          <technique_common>\n" +
        "            <accessor source=\"#Cube-mesh-positions-array\" count=\"8\" stride=\"3\">\n" +
        "              <param name=\"X\" type=\"float\"/>\n" +
        "              <param name=\"Y\" type=\"float\"/>\n" +
        "              <param name=\"Z\" type=\"float\"/>\n" +
        "            </accessor>\n" +
        "          </technique_common>\n" +
        "        </source>\n" +
        "        <source id=\"Cube-mesh-normals\">\n" +
        "          <float_array id=\"Cube-mesh-normals-array\" count=\"24\">0.5 0.5 -0.5 0.5 -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 0.5 -0.5 0.5 0.5 0.5 0.5 -0.5 0.5 -0.5 -0.5 0.5 -0.5 0.5 0.5</float_array>\n" +
        "          <technique_common>\n" +
        "            <accessor source=\"#Cube-mesh-normals-array\" count=\"8\" stride=\"3\">\n" +
        "              <param name=\"X\" type=\"float\"/>\n" +
        "              <param name=\"Y\" type=\"float\"/>\n" +
        "              <param name=\"Z\" type=\"float\"/>\n" +
        "            </accessor>\n" +
        "          </technique_common>\n" +
        "        </source>\n" +
        "        <vertices id=\"Cube-mesh-vertices\">\n" +
        "          <input semantic=\"POSITION\" source=\"#Cube-mesh-positions\"/>\n" +
        "        </vertices>\n" +
        "        <polylist material=\"Material\" count=\"6\">\n" +
        "          <input semantic=\"VERTEX\" source=\"#Cube-mesh-vertices\" offset=\"0\"/>\n" +
        "          <input semantic=\"NORMAL\" source=\"#Cube-mesh-normals\" offset=\"0\"/>\n" +
        "          <vcount>4 4 4 4 4 4 </vcount>\n" +
        "          <p>0 1 2 3 4 7 6 5 0 4 5 1 1 5 6 2 2 6 7 3 4 0 3 7</p>\n" +
        "        </polylist>\n" +
        "      </mesh>\n" +
        "    </geometry>\n" +
        "  </library_geometries>\n" +
        "  <library_animations/>\n" +
        "  <library_controllers/>\n" +
        "  <library_visual_scenes>\n" +
        "    <visual_scene id=\"Scene\">\n" +
        "%2$s" +
        "      <node id=\"Lamp\" type=\"NODE\">\n" +
        "        <translate sid=\"location\">4.076245 1.005454 5.903862</translate>\n" +
        "        <rotate sid=\"rotationZ\">0 0 1 106.9363</rotate>\n" +
        "        <rotate sid=\"rotationY\">0 1 0 3.163707</rotate>\n" +
        "        <rotate sid=\"rotationX\">1 0 0 37.26105</rotate>\n" +
        "        <scale sid=\"scale\">1 1 1</scale>\n" +
        "        <instance_light url=\"#Lamp\"/>\n" +
        "      </node>\n" +
        "      <node id=\"Camera\" type=\"NODE\">\n" +
        "        <translate sid=\"location\">7.481132 -6.50764 5.343665</translate>\n" +
        "        <rotate sid=\"rotationZ\">0 0 1 46.69194</rotate>\n" +
        "        <rotate sid=\"rotationY\">0 1 0 0.619767916163</rotate>\n" +
        "        <rotate sid=\"rotationX\">1 0 0 63.55929</rotate>\n" +
        "        <scale sid=\"scale\">1 1 1</scale>\n" +
        "        <instance_camera url=\"#Camera\"/>\n" +
        "      </node>\n" +
        "    </visual_scene>\n" +
        "  </library_visual_scenes>\n" +
        "  <scene>\n" +
        "    <instance_visual_scene url=\"#Scene\"/>\n" +
        "  </scene>\n" +
        "</COLLADA>";
    
    /**
     * One scene node that places the shared Cube-mesh. The three %f slots are the X, Y and Z
     * translation, printed with six decimals, so 2.0 becomes "2.000000". Rotation stays at zero
     * and scale at 1, so every cube keeps the mesh's 2-unit size.
     */
    private final String cubeTemplate = 
        "      <node id=\"Cube\" type=\"NODE\">\n" +
        "        <translate sid=\"location\">%1$f %2$f %3$f</translate>\n" +
        "        <rotate sid=\"rotationZ\">0 0 1 0</rotate>\n" +
        "        <rotate sid=\"rotationY\">0 1 0 0</rotate>\n" +
        "        <rotate sid=\"rotationX\">1 0 0 0</rotate>\n" +
        "        <scale sid=\"scale\">1 1 1</scale>\n" +
        "        <instance_geometry url=\"#Cube-mesh\">\n" +
        "          <bind_material>\n" +
        "            <technique_common>\n" +
        "              <instance_material symbol=\"Material\" target=\"#Material\"/>\n" +
        "            </technique_common>\n" +
        "          </bind_material>\n" +
        "        </instance_geometry>\n" +
        "      </node>\n";
    
    /** <p>Builds a COLLADA file with a cube for every character of the map
     * that equals the foreground character.
     * The method contains some very specific hard coded values in it.
     * <p> The hard coded values are the height and width of the generated cubes in
     * the COLLADA file and the position of the camera and light source.
     * @param tileMap the map to export
     * @param foreground the character that marks a cube
     * @return the COLLADA document */
    
    public String patch(TileMap tileMap, char foreground) {
        // Collects the formatted cube nodes in row-major order.
        StringBuilder cubes = new StringBuilder();
        // split drops trailing empty strings, so a final newline in the map text adds no extra
        // row. Rows may differ in length because each one is scanned only up to its own end.
        String[] lines = tileMap.toString().split("\n");
        // y counts rows from the top of the text, starting at 0.
        for (int y = 0; y < lines.length; y ++) {
            String line = lines[y];
            for (int x = 0; x < line.length(); x++) {
                if (line.charAt(x) == foreground) {
                    // The 2.0 spacing equals the mesh width, so neighbouring cells give touching
                    // cubes. Y is negated so lower text rows lie further along negative Y, which
                    // keeps the map's layout when seen from above with Z up. A Z of 1.0 lifts each
                    // cube so its bottom face sits at 0. For example, x=3, y=1 yields "6.000000
                    // -2.000000 1.000000". Locale.ENGLISH forces a dot as the decimal separator,
                    // because a comma would break COLLADA's space-separated number lists.
                    cubes.append(String.format(Locale.ENGLISH, cubeTemplate, 2.0*x, -2.0*y, 1.0)).append('\n');
                }
            }
        }
        // With no matching cells, %2$s gets an empty string and the scene holds only the light and
        // the camera.
        return String.format(Locale.ENGLISH, fileTemplate, new Date().toString(), cubes.toString());
    }
}
