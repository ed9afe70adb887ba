package com.datastax.insight.core.action;

import com.datastax.insight.core.conf.Component;
import com.datastax.insight.core.conf.Components;
import com.datastax.insight.core.dag.DAG;
import com.datastax.insight.core.dag.Parameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A flow node ready to run: the registered component it calls, its parameters, its place in the
 * DAG and, once run, its result.
 */
public class Action extends Component {

  private static final long serialVersionUID = 1L;

  private Object result;
  /** whether the node ran in this run, whatever its result */
  private boolean run;
  private List<Action> preActions = new ArrayList<>();
  private List<Action> nextActions = new ArrayList<>();
  /** input position (0-based) -> id of the pre action that feeds it, from the edges */
  private Map<Integer, Long> preActionOrders = new HashMap<>();
  private long[] actions;
  private long[] paramOrders;
  private int level;
  private DAG dag;

  public Object getResult() {
    return result;
  }

  public void setResult(Object result) {
    this.result = result;
  }

  public boolean isRun() {
    return run;
  }

  public void setRun(boolean run) {
    this.run = run;
  }

  public List<Action> getPreActions() {
    return preActions;
  }

  public List<Action> getNextActions() {
    return nextActions;
  }

  public void addPreAction(Action preAction) {
    preActions.add(preAction);
  }

  public boolean containsPreAction(Action action) {
    return preActions.stream().anyMatch(a -> a.getId() == action.getId());
  }

  public boolean containsNextAction(Action action) {
    return nextActions.stream().anyMatch(a -> a.getId() == action.getId());
  }

  public void setPreActionOrder(int input, long preActionId) {
    preActionOrders.put(input, preActionId);
  }

  /**
   * Id of the pre action that feeds the given input: the one an edge names for it, else the one at
   * that place in the list.
   */
  public long getPreActionId(int input) {
    Long id = preActionOrders.get(input);
    return id != null ? id : preActions.get(input).getId();
  }

  /**
   * Puts the pre actions in their input order; those without one keep their order after them.
   */
  public void sortPreActions() {
    preActions.sort(Comparator.comparingInt(this::inputOf));
  }

  private int inputOf(Action preAction) {
    return preActionOrders.entrySet().stream().filter(e -> e.getValue() == preAction.getId())
        .mapToInt(Map.Entry::getKey).findFirst().orElse(Integer.MAX_VALUE);
  }

  public long[] getActions() {
    return actions;
  }

  public void setActions(long[] actions) {
    this.actions = actions;
  }

  public void setParamOrders(long[] paramOrders) {
    this.paramOrders = paramOrders;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public DAG getDag() {
    return dag;
  }

  public void setDag(DAG dag) {
    this.dag = dag;
  }

  /**
   * The parameter values as the method takes them, or null when there are none.
   */
  public Object[] getParamValues() {
    Parameter[] parameters = orderedParameters();
    if (parameters == null) {
      return null;
    }
    Object[] values = new Object[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      values[i] = parameters[i].getValue();
    }
    return values;
  }

  @Override
  public String[] getParamTypes() {
    Parameter[] parameters = orderedParameters();
    if (parameters == null) {
      return null;
    }
    String[] types = new String[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      types[i] = parameters[i].getType();
    }
    return types;
  }

  private Parameter[] orderedParameters() {
    Parameter[] parameters = getParameters();
    if (parameters == null || parameters.length == 0 || paramOrders == null || paramOrders.length == 0) {
      return parameters == null || parameters.length == 0 ? null : parameters;
    }
    Parameter[] ordered = new Parameter[paramOrders.length];
    for (int i = 0; i < paramOrders.length; i++) {
      ordered[i] = parameters[(int) paramOrders[i] - 1];
    }
    return ordered;
  }

  /**
   * Takes the class and method of the registered component that has this component's name.
   */
  public void fromComponent(Component component) {
    if (Components.getComponents() == null) {
      return;
    }
    for (Component registered : Components.getComponents()) {
      if (registered.getName().equals(component.getName())) {
        setClassName(registered.getClassName());
        setMethodName(registered.getMethodName());
        return;
      }
    }
  }
}
