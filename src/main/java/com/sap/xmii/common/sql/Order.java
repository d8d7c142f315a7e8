/*
 * One ORDER BY item: a selectable and a direction. It renders with the selectable's alias, so
 * alias "t_id" with DESC gives "t_id DESC".
 */
package com.sap.xmii.common.sql;

public class Order {
	public enum Direction {
		ASC,
		DESC
	}
	
	private Selectable selectable;
	private Direction direction = Direction.ASC;
	public Order(Selectable selectable, Direction direction) {
		this.selectable = selectable;
		this.direction = direction;
	}
	
	public Selectable getColumn() {
		return selectable;
	}
	
	/**
	 * Returns true if ascending order
	 * @return
	 */
	public boolean isAscending() {
		return direction == Direction.ASC;
	}
	
	public Direction getDirection() {
		return direction;
	}
	
	@Override
	public String toString() {
		return selectable.getAlias() + " " + direction.name();
	}
}
