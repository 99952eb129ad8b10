package com.evreto.dream.console.context;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.ProjectModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * User context. A user belongs to one or more projects.
 *  
 *
 */
public class UserContext 
{
	private Map<String, ProjectModel> projects = Maps.newHashMap();
	/**
	 * Insertion-ordered map. Its keys are put ahead of the sorted project targets in every target
	 * list.
	 */
	private Map<Target, ProjectModel> preloadedTargets = Maps.newLinkedHashMap();
	
	/**
	 * Constructor.
	 *  
	 * @param projects
	 */
	public UserContext(Collection<ProjectModel> projects) 
	{
		refresh(projects);
	}
	

	/**
	 * Refresh the user projects 
	 * 
	 * @param projects
	 */
	public void refresh(Collection<ProjectModel> projects)
	{
		this.projects.clear();
		
		for (ProjectModel project : projects) {
			// Only projects whose target type is Dream or Sapir are kept. Every kept project is
			// marked selected, so a refresh discards the previous selection.
			if (!project.getTargetType().isDreamOrSapir()) {
				continue;
			}
			
			this.projects.put(project.getId(), project);

			project.setSelected(true);
		}
	}
	
	
	/**
	 * Refresh the project that is referenced by the {@link Target target}.
	 * @param target
	 */
	public void refresh(Target target)
	{
		if (target == null) {
			return;
		}
		
		for (ProjectModel project : projects.values()) {
			Collection<Target> collection = project.getTargets();
			if (collection == null) {
				continue;
			}
			
			if (collection.contains(target)) {
				// Removing and re-adding swaps in the given instance, which equals the stored one,
				// so later readers see its current state.
				collection.remove(target);
				collection.add(target);				
			}
		}
		
		// from preloaded targets
		if (preloadedTargets.containsKey(target)) {
			// Removing and re-putting also replaces the map key, which a plain put would keep, and
			// moves the target to the end of the preloaded order.
			ProjectModel project = preloadedTargets.remove(target);
			preloadedTargets.put(target, project);
		} 
		
		ProjectModel project = preloadedTargets.get(target);
		if (project == null) {
			return;
		}
		
		Collection<Target> collection = project.getTargets();
		if (collection == null) {
			return;
		}

		if (collection.contains(target)) {
			collection.remove(target);
			collection.add(target);				
		}
	}
	
	
	/**
	 * The collection of selectable targets within the given user context.
	 * @return the list of selected of all targets of the user. 
	 */
	public Collection<Target> getSelectableTargets()
	{
		List<Target> list = Lists.newArrayList();
		for (ProjectModel project : projects.values()) {
			if (project.isSelected()) {
				list.addAll(selectSupportedTargets(project.getTargets()));
			}
		}

		Utils.sortTargets(list);
		
		// Preloaded targets go in front, unsorted and in insertion order.
		list.addAll(0, preloadedTargets.keySet());
		
		return list;
	}
	
	
	/**
	 * All the targets that belong to the given user context.
	 * @return the list of all targets of the user. 
	 */
	public Collection<Target> getAllTargets()
	{
		List<Target> list = Lists.newArrayList();
		for (ProjectModel project : projects.values()) {
			list.addAll(selectSupportedTargets(project.getTargets()));
		}
		
		Utils.sortTargets(list);
		
		list.addAll(0, preloadedTargets.keySet());

		return list;
	}

	
	public List<Target> getPreloadedTargets()
	{
		return Lists.newArrayList(preloadedTargets.keySet());
	}
	
	
	public List<ID> getSelectableTargetsIds()
	{
		return getTargetsIds(getSelectableTargets());
	}

	
	public List<ID> getAllTargetsIds()
	{
		return getTargetsIds(getAllTargets());
	}
	
	
	public Target findTarget(final ID did)
	{
		if (did == null) {
			return null;
		}
		// The first match in getAllTargets order wins, so a preloaded target is found before a
		// project target with the same device ID.
		return Iterables.find(getAllTargets(), new Predicate<Target>() {
	
			@Override
			public boolean apply(Target target)
			{
				return target.getDeviceID().equals(did);
			}
			
		}, null);
	}
	
	
	public void selectProjects(Collection<String> pids)
	{
		for (ProjectModel project : projects.values()) {
			// A null pids selects every project.
			project.setSelected(pids == null ? true : pids.contains(project.getId()));
		}
	}
	
	
	/**
	 * Sub collection of the current selected {@link ProjectModel projects}.
	 * @return the collection of the user projects. 
	 */
	public Collection<ProjectModel> getSelectedProjects()
	{
		Iterable<ProjectModel> it = Iterables.filter(projects.values(), new Predicate<ProjectModel>(){

			@Override
			public boolean apply(ProjectModel project)
			{
				return project.isSelected();
			}
		});
		
		return sort(it);
	}
	
	
	/**
	 * The collection of all the {@link ProjectModel projects} that belong to the 
	 * user.
	 * 
	 * @return the collection of the user projects. 
	 */
	public Collection<ProjectModel> getAllProjects()
	{
		return sort(projects.values());
	}
	
	
	/**
	 * Find a {@link ProjectModel project} the belongs to the user or a special
	 * preloaded target.
	 * 
	 * @param projectId the project identifier, not null.
	 * @return the project or null. 
	 */
	public ProjectModel getProject(final String projectId)
	{
		ProjectModel model = projects.get(projectId);
		if (model != null) {
			return model;
		}
		

		return Iterables.find(preloadedTargets.values(), new Predicate<ProjectModel>(){

			@Override
			public boolean apply(ProjectModel model)
			{
				// Values in preloadedTargets may be null and are skipped.
				return model != null ? model.getId().equals(projectId) : false;
			}
			
		}, null);
	}
	
	
	/**
	 * Add preloaded {@link Target}.
	 * 
	 * @param target
	 * @param project the project of the preloaded target
	 */
	public void addPreloadedTarget(Target target, ProjectModel project)
	{
		// preloading should be done only if no like target exists
		if (!getSelectableTargets().contains(target)) {
			// Only the selectable list is checked, so a target that belongs only to an unselected
			// project can still be preloaded.
			preloadedTargets.put(target, project);
		}
	}


	/**
	 * Indicates of the given target is preloaded.  
	 * @param deviceID
	 * @return '<code>true</code>' it the given target is an added preloaded.
	 */
	public boolean isPreloaded(final ID deviceID) 
	{
		return Iterables.find(preloadedTargets.keySet(), new Predicate<Target>(){

			@Override
			public boolean apply(Target target)
			{
				return target.getDeviceID().equals(deviceID);
			}
			
		}, null) != null;
	}
	
	
	/**
	 * Remove from the preloaded targets (if ever added).
	 * @param deviceID
	 * @return '<code>true</code>' it the given target is removed.
	 */
	public boolean removePreloaded(final ID deviceID) 
	{
		Target target = Iterables.find(preloadedTargets.keySet(), new Predicate<Target>(){

			@Override
			public boolean apply(Target target)
			{
				return target.getDeviceID().equals(deviceID);
			}
			
		}, null);

		if (target != null) {
			preloadedTargets.remove(target);
			return true;
		}
		
		
		return false;
	}
	

	protected Collection<ProjectModel> sort(Iterable<ProjectModel> input) 
	{
		Function<ProjectModel, String> getSortingKey = new Function<ProjectModel, String>() 
		{
			@Override
			public String apply(ProjectModel project)
			{
				return project.getName();
			}
		};
		
		Ordering<ProjectModel> nameOrdering = Ordering.natural().onResultOf(getSortingKey);
		// Projects with equal names are all kept. A null name makes natural ordering throw.
		return nameOrdering.sortedCopy(input);
	}
	

	private List<ID> getTargetsIds(Collection<Target> targets)
	{
		List<ID> ids = Lists.newArrayList();
		
		for (Target t : targets) {
			ids.add(t.getDeviceID());
		}
		return ids;
	}

	
	private Collection<Target> selectSupportedTargets(Collection<Target> targets)
	{
		Iterable<Target> it = Iterables.filter(targets, new Predicate<Target>(){

			@Override
			public boolean apply(Target target)
			{
				// Null entries and unsupported device types are dropped.
				return target != null ? target.getDeviceType().isDreamOrSapir() : false;
			}
		});
		
		return Lists.newArrayList(it);
	}
}
