/*
 * Keeps a grid of SortedList cells, each stacking displayable objects, plus a seen-flag grid, an
 * entity list and a descriptor. Entities enter through addEntity, which stores their position,
 * puts them in their cell and records them in the list. removeEntity reads that stored position to
 * take them out of both. An entity's position must therefore match the cell that holds it.
 * toString renders the grid by walking every cell's objects.
 */
package eu.elrovio.dai.world.level;

import eu.elrovio.dai.gameplay.entities.Entity;
import eu.elrovio.dai.gameplay.world.LevelDescriptor;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.util.SortedList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Level {

    /**
     * Indexed [row][col]. getCols reads the length of row 0, so every row is taken to have the
     * same width.
     */
    protected SortedList[][] grid;
    private List<Entity> entities = new LinkedList<>();
    private LevelDescriptor descriptor;
    /**
     * Sized only by the two-argument constructor, so setGrid never resizes it.
     */
    private boolean[][] seen;

    public boolean[][] getSeen() {
        return seen;
    }

    public void markPositionAsSeen (Position p, boolean value){
        seen[p.getRow()][p.getCol()] = value;
    }

    public boolean isSeen(Position p){
        return seen[p.getRow()][p.getCol()];
    }

    public void setDescriptor(LevelDescriptor ld){

        descriptor = ld;

    }

    public LevelDescriptor getDescriptor(){
        return descriptor;
    }

    /**
     * Only records e in the list. The public overload also places it on the grid.
     */
    private void addEntity(Entity e){
        entities.add(e);
    }
    /**
     * Uses e's stored position to find its cell. If that position was changed without moving e on
     * the grid, e stays in its old cell.
     */
    public void removeEntity(Entity e){
        remove(e, e.getPosition().getRow(), e.getPosition().getCol());
        entities.remove(e);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Level(){

    }

    /**
     * Cells start null and must be assigned before set, add, remove or toString dereference them.
     */
    public Level(int rows, int cols) {
        this.grid = new SortedList[rows][cols];

        seen = new boolean[rows][cols];
    }

    /**
     * Clears the cell first, so c becomes its only object, unlike add, which keeps what is there.
     */
    public void set(DisplayableObject c, int row, int col) {

        SortedList cur = this.grid[row][col];

        cur.clear();
        cur.add(c);
    }

    public void add(DisplayableObject c, int row, int col) {
        SortedList cur = this.grid[row][col];
        cur.add(c);
    }

    /**
     * The position is set before placement, so removeEntity later finds the same cell.
     */
    public void addEntity(Entity e, int row, int col){
        e.setPosition(row, col);

        add(e, row, col);
        this.addEntity(e);
    }

    public void remove(DisplayableObject c, int row, int col) {
        SortedList cur = this.grid[row][col];
        cur.remove(c);
    }

    /**
     * Returns the cell's own list, so changes to it change the level.
     */
    public SortedList get(int row, int col) {
        return this.grid[row][col];
    }

    public SortedList get(Position pos){
        return this.grid[pos.getRow()][pos.getCol()];
    }

    public SortedList[][] getGrid() {
        return this.grid;
    }

    public void setGrid(SortedList[][] grid) {
        this.grid = grid;
    }

    public int getCols() {
        return grid[0].length;
    }

    public int getRows() {
        return grid.length;
    }

    /**
     * Writes one line per row, one character per object, in each cell's list order. For example, a
     * 2x3 grid with one object per cell gives three characters, a newline, three more and a
     * newline. Empty cells add nothing, so lines may differ in length.
     */
    public String toString() {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < getRows(); i++) { // para cada fila

            for (int j = 0; j < getCols(); j++) { //para cada columna

                SortedList dispObjs = this.grid[i][j];

                Iterator<DisplayableObject> iter = dispObjs.iterator(); // iterador de sus objetos visualizables

                while (iter.hasNext()) {

                    DisplayableObject dispObj = iter.next();

                    builder.append(dispObj.getChar()); //Los añadimos a la salida

                }
            }
            builder.append('\n');
        }
        return builder.toString();
    }

}
