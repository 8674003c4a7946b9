/*
 * Flattens a two-level industry tree into a list of child industries for position lookups, plus an
 * id map covering every node for parent and name lookups. It is used through a lazily created
 * shared instance, and init must run before any lookup finds data.
 */
package com.xs.portfolio.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryData {

	private static IndustryData instance;

	private List<IndustryDTO> list;

	private Map<Long, IndustryDTO> map;

	public static IndustryData instance() {
		// Created on the first call; the constructor is public, so other separate instances can
		// still be made.
		if (instance == null)
			instance = new IndustryData();

		return instance;
	}

	public IndustryData() {
		list = new ArrayList<IndustryDTO>();
		map = new HashMap<Long, IndustryDTO>();
	}

	public void init(List<IndustryDTO> data) {
		// Only the list is cleared; the map keeps entries from earlier calls, and entries with the
		// same id are replaced.
		list.clear();
		addAll(data, null);
	}

	/**
	 * 使用递归方式将二级的数据全部加入到list中
	 * 
	 * @param data
	 * @param pid
	 */
	private void addAll(List<IndustryDTO> data, Long pid) {
		if (data == null || data.size() == 0)
			return;
		for (IndustryDTO dto : data) {
			// Top-level entries (pid null) go into the map only. Each child gets its parent's id
			// and goes into both the list and the map. For example, category C(1) with children
			// A(2) and B(3) gives list [A, B] and map {1, 2, 3}.
			if (pid != null) {
				dto.setPid(pid);
				list.add(dto);
			}
			map.put(dto.getId(), dto);
			addAll(dto.getChildren(), dto.getId());
		}
	}

	public int size() {
		return list.size();
	}

	public IndustryDTO getCategeory(int position) {
		IndustryDTO item = getIndustry(position);
		// Resolves a listed industry's parent through the map; in the example above, position 0
		// (A) returns C.
		return item.getPid() == null ? null : map.get(item.getPid());
	}

	public IndustryDTO getIndustry(int position) {
		// Returns null when the position is at or past the end; a negative position throws from
		// List.get.
		return position < list.size() ? list.get(position) : null;
	}
	
	public String getName(Long industryId) {
		IndustryDTO dto = map.get(industryId);
		// Unknown ids give an empty string rather than null.
		return dto == null ? "" : dto.getName();
	}
}
