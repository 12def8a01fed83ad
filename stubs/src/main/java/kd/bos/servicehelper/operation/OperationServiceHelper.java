// Stand-in of the platform's operation service: runs an operation's plug-in and validators on bills.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {
    /**
     * Prepares the fields, adds the plug-in's validators and those that metadata would name, runs
     * them, and only without errors calls beforeExecuteOperationTransaction.
     */
    public static OperationResult executeOperate(String operateKey, AbstractOperationServicePlugIn plugIn,
            DynamicObject[] dataEntities, OperateOption option, AbstractValidator... validators) {
        OperationResult result = new OperationResult();
        plugIn.initialize(option, result);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorArgs);
        validatorArgs.getValidators().addAll(Arrays.asList(validators));
        ExtendedDataEntity[] entities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(operateKey, entities, result);
            validator.validate();
        }
        if (result.getErrors().isEmpty()) {
            plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
        }
        return result;
    }
}
